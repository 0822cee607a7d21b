package com.bravidor.speedtest.gui.activity;

import android.view.View;

/**
 * The start button: starts a test, or with no network shows the network issue instead.
 */
class SpeedTestClickListener implements View.OnClickListener {
    /** TestSpeedFragment's EVENT_START_TEST, the button's tag. */
    static final int EVENT_START_TEST = 1;
    private final TestSpeedFragment fragment;

    SpeedTestClickListener(TestSpeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if ((Integer) fragment.mButton.getTag() != EVENT_START_TEST) {
            return;
        }
        int networkType = fragment.mNetworkOperate.getNetworkType();
        if (networkType == 0) {
            fragment.updateNetworkImageView(networkType);
        } else {
            fragment.startTest();
        }
    }
}
