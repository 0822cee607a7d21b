/*
 * Finishes the history detail screen on a click of whichever view this is attached to, returning
 * to the previous screen.
 */
package com.bravidor.speedtest.gui.activity;

import android.view.View;

class HistoryDetailBackListener implements View.OnClickListener {
    private final TestSpeedHistoryDetailActivity activity;

    HistoryDetailBackListener(TestSpeedHistoryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
