/*
 * Shows a grid of data package sizes whose last cell switches the list between M and G values, and
 * reports the number in a tapped size to a listener. setupViews inflates the layout, loads both
 * string arrays, sets the grid's column count and wires the adapter's click callback. unitM is the
 * shared state that decides which array is shown and which letter a tapped entry is split on.
 * setUnitM lets callers change that state from outside.
 */
package com.bravidor.speedtestmaster.toolbox.traffic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.toolbox.common.adapter.PackageAdapter;
import com.bravidor.speedtestmaster.view.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackageListView extends ScrollView {

    private PackageAdapter adapter;
    /**
     * Replaced in setupViews by the fixed-size lists that Arrays.asList returns.
     */
    private List<String> unitMValues = new ArrayList<>();
    private List<String> unitGValues = new ArrayList<>();
    private ItemClickListener<String> onItemClickListener;

    /**
     * True while the M list is shown; starting true means the M values appear first.
     */
    private boolean unitM = true;

    public PackageListView(Context context) {
        super(context);
        setupViews(context);
    }

    private void setupViews(Context context) {
        inflate(context, R.layout.package_list_view, this);
        RecyclerView recyclerView = findViewById(R.id.package_list_view);
        unitMValues = Arrays.asList(getResources().getStringArray(R.array.data_size_unit_all_m));
        unitGValues = Arrays.asList(getResources().getStringArray(R.array.data_size_unit_all_g));
        // The column count equals the number of M entries, so the M list fills one row; the G list
        // uses the same count.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), unitMValues.size()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),
                DividerItemDecoration.HORIZONTAL));
        adapter = new PackageAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setData(unitM ? unitMValues : unitGValues);
        adapter.setOnItemClickListener(position -> {
            // The toggle cell keeps this empty string, so the listener still fires after a unit
            // switch, with no value.
            String value = "";
            // 最后一项用于切换 M / G 单位
            if (position == adapter.getItemCount() - 1) {
                if (unitM) {
                    adapter.setData(unitGValues);
                    unitM = false;
                } else {
                    adapter.setData(unitMValues);
                    unitM = true;
                }
            } else {
                // For example, "500M" split on M gives "500", which becomes "500.0"; text before
                // the letter that is not a number makes Double.valueOf throw
                // NumberFormatException.
                String[] sizeValues = adapter.getItem(position).
                        split(unitM ? "M" : "G");
                value = String.valueOf(Double.valueOf(sizeValues[0]));
            }
            if (onItemClickListener != null) {
                onItemClickListener.onClick(value);
            }
        });
    }

    public void setOnItemClickListener(ItemClickListener<String> listener) {
        onItemClickListener = listener;
    }

    public boolean isUnitM() {
        return unitM;
    }

    public void setUnitM(boolean unitM) {
        // The adapter data is reset only on an actual change, so repeated calls with the same unit
        // do nothing.
        if (this.unitM != unitM) {
            this.unitM = unitM;
            adapter.setData(unitM ? unitMValues : unitGValues);
        }
    }

    public PackageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public PackageListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }
}
