/*
 * Shows a horizontally scrolling log of ping results through a RecyclerView backed by
 * HistogramAdapter. addResult appends a value and scrolls to it. clearLog empties the adapter and
 * drops the recycler's child views.
 */
package com.bravidor.speedtestmaster.toolbox.ping.view;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.toolbox.ping.adapter.HistogramAdapter;

public class PingLogView extends LinearLayout {

    private RecyclerView recyclerView;
    private HistogramAdapter adapter;

    public PingLogView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating into this view attaches the layout, so the findViewById call below can find
        // the recycler.
        inflate(context, R.layout.layout_ping_log, this);
        recyclerView = findViewById(R.id.result_recyclerview);
        adapter = new HistogramAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    public void clearLog() {
        adapter.clear();
        recyclerView.removeAllViews();
    }

    public void addResult(int result) {
        adapter.addValue(result);
        // Scrolling to count minus one keeps the newest result visible. After the first add, the
        // count is 1 and the position is 0.
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }
}
