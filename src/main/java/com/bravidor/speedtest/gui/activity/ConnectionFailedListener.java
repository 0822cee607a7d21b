package com.bravidor.speedtest.gui.activity;

import android.content.IntentSender;

import com.bravidor.speedtestmaster.utils.LogUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * The Google+ client could not connect: where Google offers a way (such as signing in) it is
 * started, and its result comes back to the page; else the +1 button stays off.
 */
class ConnectionFailedListener implements GooglePlayServicesClient.OnConnectionFailedListener {
    /** TestSpeedResultActivity's REQUEST_CODE_RESOLVE_ERR. */
    static final int REQUEST_CODE_RESOLVE_ERR = 9000;
    private final TestSpeedResultActivity activity;

    ConnectionFailedListener(TestSpeedResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, REQUEST_CODE_RESOLVE_ERR);
                return;
            } catch (IntentSender.SendIntentException e) {
                // fall through: not connected
            }
        }
        LogUtil.d(TestSpeedResultActivity.screenPath, "Google+ not connected: " + result);
    }
}
