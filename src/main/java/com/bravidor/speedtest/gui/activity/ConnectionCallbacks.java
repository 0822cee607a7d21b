/*
 * Keeps the enabled state of the result page's +1 button in step with the Google Play services
 * client connection, looking the button up by id in each callback.
 */
package com.bravidor.speedtest.gui.activity;

import android.os.Bundle;

import com.bravidor.speedtestmaster.utils.LogUtil;
import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * The result page's Google+ client connected or went away; the +1 button works only while
 * connected.
 */
class ConnectionCallbacks implements GooglePlayServicesClient.ConnectionCallbacks {
    private final TestSpeedResultActivity activity;

    ConnectionCallbacks(TestSpeedResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The button is found anew on each call rather than held, so the activity's layout must
        // contain result_plus_one by the time a callback arrives.
        activity.findViewById(com.bravidor.speedtest.R.id.result_plus_one).setEnabled(true);
    }

    @Override
    public void onDisconnected() {
        activity.findViewById(com.bravidor.speedtest.R.id.result_plus_one).setEnabled(false);
        LogUtil.d(TestSpeedResultActivity.screenPath, "Google+ disconnected");
    }
}
