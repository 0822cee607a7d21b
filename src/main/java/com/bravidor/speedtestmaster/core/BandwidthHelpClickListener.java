package com.bravidor.speedtestmaster.core;

import android.view.View;

/**
 * The bandwidth reference's OK button: closes the dialog.
 */
class BandwidthHelpClickListener implements View.OnClickListener {
    private final BandwidthFragment fragment;

    BandwidthHelpClickListener(BandwidthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.dismiss();
    }
}
