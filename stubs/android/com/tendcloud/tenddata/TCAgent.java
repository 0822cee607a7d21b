// Stand-in for TalkingData analytics (com.tendcloud.tenddata.TCAgent): page sessions and events are
// logged on this device and sent nowhere.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class TCAgent {
    private static final String TAG = "TalkingData";

    private TCAgent() {
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "session resumed: " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "session paused: " + activity.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " " + label);
    }
}
