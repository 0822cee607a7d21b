/*
 * Closes the history screen when its back view is clicked, returning to the screen beneath it.
 */
package com.bravidor.speedtest.gui.activity;

import android.view.View;

class HistoryBackListener implements View.OnClickListener {
    private final TestSpeedHistoryFragment activity;

    HistoryBackListener(TestSpeedHistoryFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
