// Stand-in for Umeng Analytics (com.umeng.analytics.MobclickAgent), which the code calls under an
// obfuscated name: logs page sessions and events on this device; sends nothing.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class MobclickAgent {
    private static final String TAG = "Umeng";

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        Log.d(TAG, "session resumed: " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "session paused: " + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.d(TAG, "event " + eventId + " " + params);
    }
}
