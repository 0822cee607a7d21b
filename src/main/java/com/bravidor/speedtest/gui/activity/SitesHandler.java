/*
 * Runs on the main looper, so results posted from the test threads touch the fragment's lists and
 * views only on the UI thread. Each message carries the row position in arg1, and a finish message
 * also carries the speed in arg2.
 */
package com.bravidor.speedtest.gui.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.bravidor.speedtest.R;
import com.bravidor.wifianalysis.STInfo;

/**
 * Shows each site's result; when no site is still being tested, the test button comes back as
 * "test again".
 */
class SitesHandler extends Handler {
    private final SitesSpeedFragment fragment;

    SitesHandler(SitesSpeedFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != SitesSpeedFragment.SPEEDFINISH && msg.what != SitesSpeedFragment.SPEEDERROR) {
            return;
        }
        int position = msg.arg1;
        // Removing the position first frees the row for another test. It also lets the emptiness
        // check below tell whether this was the last test still running.
        fragment.threadFlagMap.remove(position);
        // A position past the end of the list is skipped rather than read.
        if (position < fragment.lists.size()) {
            STInfo site = (STInfo) fragment.lists.get(position);
            site.tested = true;
            // -1 marks a failed site; the adapter shows the failure text for any negative speed.
            site.speed = msg.what == SitesSpeedFragment.SPEEDFINISH ? msg.arg2 : -1;
        }
        // The adapter leaves its testing state only when no test remains; otherwise it just
        // redraws the rows.
        if (fragment.threadFlagMap.isEmpty() && fragment.sitesTextView != null) {
            fragment.sitesTestingTextView.setVisibility(View.GONE);
            fragment.sitesTextView.setVisibility(View.VISIBLE);
            fragment.sitesTextView.setText(R.string.sites_speed_test_testagain);
            fragment.adapter.reset();
        } else {
            fragment.adapter.refresh();
        }
    }
}
