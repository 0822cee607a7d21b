/*
 * Turns each result into a message on the fragment's handler, so the test thread that calls it
 * never touches views. The position goes in arg1 and the speed in arg2. An error puts 0 in arg2,
 * which SitesHandler replaces with -1.
 */
package com.bravidor.speedtest.gui.activity;

import com.bravidor.wifianalysis.OnSiteSpeedListener;

/**
 * Hands a site's result to the site speed screen's handler.
 */
class SitesSpeedListener implements OnSiteSpeedListener {
    private final SitesSpeedFragment fragment;

    SitesSpeedListener(SitesSpeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSiteSpeed(int position, int speedKBps) {
        fragment.mHandler.obtainMessage(SitesSpeedFragment.SPEEDFINISH, position, speedKBps).sendToTarget();
    }

    @Override
    public void onSiteError(int position) {
        fragment.mHandler.obtainMessage(SitesSpeedFragment.SPEEDERROR, position, 0).sendToTarget();
    }
}
