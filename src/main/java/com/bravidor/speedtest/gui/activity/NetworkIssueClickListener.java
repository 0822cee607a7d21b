/*
 * Routes a click on the network issue view to the test fragment's network settings screen.
 */
package com.bravidor.speedtest.gui.activity;

import android.view.View;

class NetworkIssueClickListener implements View.OnClickListener {
    private final TestSpeedFragment fragment;

    NetworkIssueClickListener(TestSpeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.pushNetworkSettingView();
    }
}
