// Stand-in for Flurry Analytics (com.flurry.android.FlurryAgent): logs events on this device once
// initialised with a key; sends nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "Flurry";
    private static volatile String apiKey;
    private static volatile boolean logEnabled = true;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Only the key is kept and the context is ignored here, whereas Flurry uses the context to
     * start its agent.
     */
    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, null);
    }

    public static void logEvent(String eventId, Map<String, String> params) {
        if (apiKey != null && logEnabled) {
            Log.d(TAG, "event " + eventId + (params == null ? "" : " " + params));
        }
    }
}
