package com.bravidor.speedtest.gui.activity;

import android.view.View;

/**
 * Tapping the gauge starts a test, as the start button does while it is shown.
 */
class PanelClickListener implements View.OnClickListener {
    private final TestSpeedFragment fragment;

    PanelClickListener(TestSpeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.mButton.getVisibility() == View.VISIBLE) {
            fragment.mButton.performClick();
        }
    }
}
