package com.bravidor.speedtest.gui.activity;

import android.content.Intent;
import android.view.View;

import com.bravidor.speedtest.R;

/**
 * The test screen's history button opens the history; its network state opens the network
 * settings.
 */
class FragmentClickListener implements View.OnClickListener {
    private final TestSpeedFragment fragment;

    FragmentClickListener(TestSpeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragment_testspeed_history) {
            fragment.startActivity(new Intent(fragment.getActivity(), TestSpeedHistoryFragment.class));
        } else if (v.getId() == R.id.ll_network_state) {
            fragment.pushNetworkSettingView();
        }
    }
}
