package com.bravidor.speedtestmaster.core;

import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.utils.TextColorUtil;
import com.umeng.analytics.MobclickAgent;

public class BandwidthFragment
  extends DialogFragment
{
  // Sizes the list to the total height of its items so it shows without scrolling
  private void setListViewHeight(ListView paramListView)
  {
    ListAdapter localListAdapter = paramListView.getAdapter();
    if (localListAdapter != null)
    {
      // Mode 0 is UNSPECIFIED, so rows measure at their natural size.
      int i = View.MeasureSpec.makeMeasureSpec(paramListView.getWidth(), 0);
      int j = 0;
      View localView = null;
      for (int k = 0; k < localListAdapter.getCount(); k++)
      {
        // The previous row is passed back as the recycled view, so only one row view is built for
        // measuring.
        localView = localListAdapter.getView(k, localView, paramListView);
        if (k == 0) {
          // A freshly built row may have no list layout params, and measuring then needs them.
          localView.setLayoutParams(new AbsListView.LayoutParams(i, -2));
        }
        localView.measure(i, 0);
        j += localView.getMeasuredHeight();
      }
      LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)paramListView.getLayoutParams();
      localLayoutParams.height = (j + paramListView.getDividerHeight() * (-1 + localListAdapter.getCount()) + paramListView.getPaddingBottom());
      paramListView.setLayoutParams(localLayoutParams);
      paramListView.requestLayout();
    }
  }
  
  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle paramBundle)
  {
    // With no activity there is nothing to inflate from, so the default dialog is returned.
    if (getActivity() == null) {
      return super.onCreateDialog(paramBundle);
    }
    MobclickAgent.onEvent(getActivity(), "Stat_3_4_0_bandwidth_reference_click");
    View localView = getActivity().getLayoutInflater().inflate(R.layout.fragment_bandwidth, null);
    TextView localTextView = (TextView)localView.findViewById(R.id.tv_ok);
    TextColorUtil.setTextColorSelector(localTextView, getResources().getColor(android.R.color.black), getResources().getColor(R.color.bandwidth_dialog_ok));
    localTextView.setOnClickListener(new BandwidthHelpClickListener(this));
    ListView localListView1 = (ListView)localView.findViewById(R.id.listView1);
    localListView1.setAdapter(new BandwidthListAdapter(this, getActivity(), getResources().getStringArray(R.array.bandwidth_items_0)));
    // Each height is set after its adapter, since measuring reads the adapter's rows.
    setListViewHeight(localListView1);
    ListView localListView2 = (ListView)localView.findViewById(R.id.listView2);
    localListView2.setAdapter(new BandwidthListAdapter(this, getActivity(), getResources().getStringArray(R.array.bandwidth_items_1)));
    setListViewHeight(localListView2);
    ListView localListView3 = (ListView)localView.findViewById(R.id.listView3);
    localListView3.setAdapter(new BandwidthListAdapter(this, getActivity(), getResources().getStringArray(R.array.bandwidth_items_2)));
    setListViewHeight(localListView3);
    ListView localListView4 = (ListView)localView.findViewById(R.id.listView4);
    localListView4.setAdapter(new BandwidthListAdapter(this, getActivity(), getResources().getStringArray(R.array.bandwidth_items_3)));
    setListViewHeight(localListView4);
    return new AlertDialog.Builder(getActivity()).setView(localView).create();
  }
}
