/*
 * Shows a scrolling list of recorded signal levels in place of an empty-state text. Each
 * addRecord() call adds one row, up to a limit of 100 rows.
 */
package com.bravidor.speedtestmaster.toolbox.wifisignal.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.toolbox.base.WrapTextLayoutListener;
import com.bravidor.speedtestmaster.toolbox.signal.adapter.SignalHistoryAdapter;

public class SignalLogView extends LinearLayout {
    private TextView emptyText;
    private RecyclerView recyclerView;
    private SignalHistoryAdapter adapter;

    public SignalLogView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.dialog_log, this);
        emptyText = findViewById(R.id.normal_status_text);
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new SignalHistoryAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Registration is posted to the message queue so that it runs after construction has
        // finished; the listener receives the empty-state text and "-".
        post(() -> emptyText.getViewTreeObserver().addOnGlobalLayoutListener(new WrapTextLayoutListener(emptyText, "-")));
    }

    public void addRecord(int signalLevel) {
        // At 100 or more rows, the record is dropped and only a toast is shown. Otherwise the
        // first accepted record swaps the empty text for the list, and the list scrolls to the
        // newest row at the end.
        if(adapter.getItemCount()>=100){
            Toast.makeText(getContext(), R.string.limited_increase_number, Toast.LENGTH_SHORT).show();
        }else{
            emptyText.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
            adapter.addLevel(signalLevel);
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }

    }
}
