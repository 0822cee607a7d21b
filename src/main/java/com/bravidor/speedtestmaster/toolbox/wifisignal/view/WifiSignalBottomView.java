/*
 * Bottom panel that lists recorded signal values. It holds a RecyclerView backed by
 * WifiSignalRecordAdapter and a tips text that is shown until the first record arrives. updateUI
 * appends a value, hides the tips, shows the list and scrolls to the newest row, and it refuses
 * new records once 100 are held. clear empties the adapter.
 */
package com.bravidor.speedtestmaster.toolbox.wifisignal.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.toolbox.base.OnSuspensionListener;
import com.bravidor.speedtestmaster.toolbox.wifisignal.adapter.WifiSignalRecordAdapter;

public class WifiSignalBottomView extends LinearLayout {

    private WifiSignalRecordAdapter adapter;
    private TextView recordTips;
    private RecyclerView recyclerView;

    public WifiSignalBottomView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.layout_wifi_signal_bottom, this);
        recordTips = findViewById(R.id.record_tips);
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new WifiSignalRecordAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // The layout listener is attached in a posted runnable, so it is added after this setup
        // has returned rather than during inflation.
        post(() -> recordTips.getViewTreeObserver().addOnGlobalLayoutListener(new OnSuspensionListener(recordTips, "-")));
    }

    public void updateUI(int value) {
        // Cap of 100 rows: when the list is full, a toast is shown and the value is dropped
        // without touching the list.
        if (adapter.getItemCount() >= 100) {
            Toast.makeText(getContext(),
                    R.string.record_limit_message,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        recordTips.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
        adapter.addValue(value);
        // Scrolls to the last index so the row just added is visible.
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    public void clear() {
        adapter.clear();
        recyclerView.removeAllViews();
    }

}
