/*
 * Builds a dialog that shows four lists of bandwidth reference strings, each read from its own
 * string-array resource. Each list is stretched to the full height of its rows, so every row is
 * shown in the dialog's own layout rather than scrolling inside a short list. The OK text
 * dismisses the dialog. Without an attached activity, the default dialog from the superclass is
 * returned instead.
 */
package com.bravidor.speedtestmaster.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.utils.TextColorUtil;

public class BandwidthFragment extends DialogFragment{

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(getActivity()==null)
            return super.onCreateDialog(savedInstanceState);

        com.umeng.analytics.b.a(getActivity(), "Stat_3_4_0_bandwidth_reference_click");

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_bandwidth, null);
        TextView ok = (TextView) view.findViewById(R.id.tv_ok);
        TextColorUtil.setTextColorStates(ok,getResources().getColor(android.R.color.black),getResources().getColor(R.color.dialog_ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ListView lv1 = (ListView) view.findViewById(R.id.listView1);
        // Each list gets its own adapter over one of the arrays bandwidth_items_0 to
        // bandwidth_items_3, and is sized right after its adapter is set.
        BandwidthListAdapter adapter1 = new BandwidthListAdapter(this, getActivity(), getResources().getStringArray(R.array.bandwidth_items_0));
        lv1.setAdapter(adapter1);
        adjustListViewHeight(lv1);

        ListView lv2 = (ListView) view.findViewById(R.id.listView2);
        BandwidthListAdapter adapter2 = new BandwidthListAdapter(this, getActivity(), getResources().getStringArray(R.array.bandwidth_items_1));
        lv2.setAdapter(adapter2);
        adjustListViewHeight(lv2);

        ListView lv3 = (ListView) view.findViewById(R.id.listView3);
        BandwidthListAdapter adapter3 = new BandwidthListAdapter(this, getActivity(), getResources().getStringArray(R.array.bandwidth_items_2));
        lv3.setAdapter(adapter3);
        adjustListViewHeight(lv3);

        ListView lv4 = (ListView) view.findViewById(R.id.listView4);
        BandwidthListAdapter adapter4 = new BandwidthListAdapter(this, getActivity(), getResources().getStringArray(R.array.bandwidth_items_3));
        lv4.setAdapter(adapter4);
        adjustListViewHeight(lv4);
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
        return dialog;
    }

    // Sizes the list to the summed height of its rows so it does not scroll inside the dialog
    private void adjustListViewHeight(ListView lv){
        ListAdapter adapter = lv.getAdapter();
        if(adapter != null) {
            // The dialog has not been laid out yet, so getWidth is normally 0 here; UNSPECIFIED
            // mode lets each row measure at the width it asks for.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.UNSPECIFIED);
            int height = 0;
            View view = null;
            for(int index = 0; index < adapter.getCount(); index++) {
                // Passing back the previous row as convertView lets the adapter reuse one view to
                // measure every row.
                view = adapter.getView(index, view, lv);
                if(index == 0) {
                    // Layout params are set only on the first row returned; measuring needs params
                    // on the view.
                    view.setLayoutParams(new AbsListView.LayoutParams(widthSpec,
                            AbsListView.LayoutParams.WRAP_CONTENT));
                }
                view.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
                height += view.getMeasuredHeight();
            }
            // The cast requires the list's parent in fragment_bandwidth to be a LinearLayout; any
            // other parent throws ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv.getLayoutParams();
            // Example: 3 rows of 40 px, a 2 px divider and 8 px bottom padding give 120 + 2 * 2 +
            // 8 = 132 px.
            layoutParams.height = height + (lv.getDividerHeight() * (adapter.getCount() - 1)) + lv.getPaddingBottom();
            lv.setLayoutParams(layoutParams);
            lv.requestLayout();
        }
    }
}
