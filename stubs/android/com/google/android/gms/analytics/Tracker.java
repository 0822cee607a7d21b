// Stand-in for Google Analytics v4 (com.google.android.gms.analytics.Tracker): a hit is logged on this
// device with the screen name set before it; nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("GA", trackingId + " " + screenName + " " + hit);
    }
}
