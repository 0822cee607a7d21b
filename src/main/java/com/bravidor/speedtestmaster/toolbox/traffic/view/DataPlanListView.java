/*
 * Shows a grid of data-plan amounts from two string arrays, one for MB and one for GB, and reports
 * the chosen amount as text to a ValueCallback. The last grid item switches the adapter between
 * the two lists, and the unitM flag records which list is showing. setUnitM switches lists from
 * outside without notifying the callback.
 */
package com.bravidor.speedtestmaster.toolbox.traffic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.toolbox.dataplan.adapter.DataPlanAdapter;
import com.bravidor.speedtestmaster.view.callback.ValueCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataPlanListView extends ScrollView {

    private DataPlanAdapter adapter;
    private ValueCallback<String> itemClickListener;
    private List<String> mValues = new ArrayList<>();
    private List<String> gbValues = new ArrayList<>();
    private boolean unitM = true;

    public DataPlanListView(Context context) {
        super(context);
        initView(context);
    }

    public DataPlanListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DataPlanListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_data_plan, this);
        RecyclerView recyclerView = findViewById(R.id.rv_plan);
        // The lists from Arrays.asList are fixed-size views, and the adapter receives them
        // directly.
        mValues = Arrays.asList(getResources().getStringArray(R.array.data_plan_m));
        gbValues = Arrays.asList(getResources().getStringArray(R.array.data_plan_g));
        // The column count comes from the MB array's length, and the same grid is reused for the
        // GB list.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), mValues.size()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));
        recyclerView.setAdapter(adapter = new DataPlanAdapter(getContext()));
        adapter.setData(unitM ? mValues : gbValues);
        adapter.setOnItemClickListener(position -> {
            String planText;
            // The last item toggles between the MB and GB lists
            if (position == adapter.getItemCount() - 1) {
                if (unitM) {
                    adapter.setData(gbValues);
                    unitM = false;
                } else {
                    adapter.setData(mValues);
                    unitM = true;
                }
                // A unit switch reports an empty string, so the listener can tell it apart from a
                // plan amount.
                planText = "";
            } else {
                String sign = unitM ? "M" : "G";
                // The item text is cut at the first unit letter: "500M" gives "500", which is
                // parsed to 500.0 and reported as "500.0". Text with no number before the letter
                // throws NumberFormatException.
                double plan = Double.valueOf(adapter.getItem(position).split(sign)[0]);
                planText = String.valueOf(plan);
            }
            if (itemClickListener != null) {
                itemClickListener.onValue(planText);
            }
        });
    }

    public void setOnItemClickListener(ValueCallback<String> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setUnitM(boolean unitM) {
        // The adapter is reloaded only when the unit actually changes.
        if (this.unitM != unitM) {
            this.unitM = unitM;
            adapter.setData(unitM ? mValues : gbValues);
        }
    }

    public boolean isUnitM() {
        return unitM;
    }
}
