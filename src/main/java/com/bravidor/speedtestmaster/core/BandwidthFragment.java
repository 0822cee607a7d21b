/*
 * Shows a dialog with four lists, each filled from its own string array resource and sized to its
 * full content height. onCreateDialog inflates the layout, logs an analytics event, wires the OK
 * text to a click listener given this fragment, and for each list sets a BandwidthListAdapter and
 * then calls setListViewHeight. The height step runs after the adapter is set, because it measures
 * the adapter's rows.
 */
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
  private void setListViewHeight(ListView listView)
  {
    ListAdapter adapter = listView.getAdapter();
    if (adapter != null)
    {
      // Rows measure at their natural size.
      int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
      int totalHeight = 0;
      View rowView = null;
      for (int k = 0; k < adapter.getCount(); k++)
      {
        // The previous row is passed back as the convert view, so one view is reused for measuring
        // every row.
        rowView = adapter.getView(k, rowView, listView);
        if (k == 0) {
          rowView.setLayoutParams(new AbsListView.LayoutParams(widthSpec, AbsListView.LayoutParams.WRAP_CONTENT));
        }
        rowView.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
        totalHeight += rowView.getMeasuredHeight();
      }
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)listView.getLayoutParams();
      // Height is the row sum plus one divider between each pair of rows plus bottom padding: 3
      // rows of 40 px, 2 px dividers and 8 px padding give 120 + 4 + 8 = 132.
      layoutParams.height = (totalHeight + listView.getDividerHeight() * (-1 + adapter.getCount()) + listView.getPaddingBottom());
      listView.setLayoutParams(layoutParams);
      listView.requestLayout();
    }
  }
  
  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    // Without an attached activity there is nothing to inflate from, so the default dialog is
    // returned.
    if (getActivity() == null) {
      return super.onCreateDialog(savedInstanceState);
    }
    MobclickAgent.onEvent(getActivity(), "Stat_3_4_0_bandwidth_reference_click");
    View dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_bandwidth, null);
    TextView okText = dialogView.findViewById(R.id.tv_ok);
    TextColorUtil.setTextColorSelector(okText, getResources().getColor(android.R.color.black), getResources().getColor(R.color.bandwidth_dialog_ok));
    okText.setOnClickListener(new BandwidthHelpClickListener(this));
    ListView listView1 = dialogView.findViewById(R.id.listView1);
    listView1.setAdapter(new BandwidthListAdapter(this, getActivity(), getResources().getStringArray(R.array.bandwidth_items_0)));
    setListViewHeight(listView1);
    ListView listView2 = dialogView.findViewById(R.id.listView2);
    listView2.setAdapter(new BandwidthListAdapter(this, getActivity(), getResources().getStringArray(R.array.bandwidth_items_1)));
    setListViewHeight(listView2);
    ListView listView3 = dialogView.findViewById(R.id.listView3);
    listView3.setAdapter(new BandwidthListAdapter(this, getActivity(), getResources().getStringArray(R.array.bandwidth_items_2)));
    setListViewHeight(listView3);
    ListView listView4 = dialogView.findViewById(R.id.listView4);
    listView4.setAdapter(new BandwidthListAdapter(this, getActivity(), getResources().getStringArray(R.array.bandwidth_items_3)));
    setListViewHeight(listView4);
    return new AlertDialog.Builder(getActivity()).setView(dialogView).create();
  }
}
