/*
 * Maps a tapped history row to its Record through the adapter and starts the detail screen with
 * it.
 */
package com.bravidor.speedtest.gui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bravidor.speedtest.bean.Record;

/**
 * Opens the tapped record's details.
 */
class HistoryItemClickListener implements AdapterView.OnItemClickListener {
    private final TestSpeedHistoryFragment activity;

    HistoryItemClickListener(TestSpeedHistoryFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Record record = (Record) activity.mHistoryAdapter.getItem(position);
        // The record travels as the "record" extra, so the detail screen must read it back under
        // that same key.
        activity.startActivity(new Intent(activity, TestSpeedHistoryDetailActivity.class).putExtra("record", record));
    }
}
