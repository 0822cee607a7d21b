/*
 * Shows a horizontal histogram of latency samples: each updateUI call appends a value to the
 * adapter and scrolls to it, and clear empties both the adapter and the list.
 */
package com.bravidor.speedtestmaster.toolbox.ping.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.toolbox.ping.adapter.HistogramAdapter;

public class PingBottomView extends LinearLayout {
    private HistogramAdapter histogramAdapter;
    private RecyclerView histogramContainer;

    public PingBottomView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Inflates into this view, then wires the adapter to a horizontal, non-reversed list that runs
     * left to right.
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.layout_ping_histogram_bottom, this);
        histogramContainer = findViewById(R.id.histogram_container);
        histogramAdapter = new HistogramAdapter(context);
        histogramContainer.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        histogramContainer.setAdapter(histogramAdapter);
    }

    /**
     * Scrolls to the last item, at index count minus one, so the newest sample stays visible;
     * after five values it scrolls to position 4.
     */
    public void updateUI(int latency) {
        // 增加展示数据
        histogramAdapter.addValue(latency);
        // 更新UI
        histogramContainer.scrollToPosition(histogramAdapter.getItemCount() - 1);
    }

    public void clear() {
        histogramAdapter.clear();
        histogramContainer.removeAllViews();
    }
}
