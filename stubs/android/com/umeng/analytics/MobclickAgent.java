// Stand-in for Umeng Analytics (com.umeng.analytics.MobclickAgent), which some code calls under an
// obfuscated name: page sessions and events are logged on this device and sent nowhere; no online
// parameters are fetched, so every one reads as unset ("").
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

    public static void updateOnlineConfig(Context context) {
        Log.d(TAG, "online config: no server, nothing fetched");
    }

    public static String getConfigParams(Context context, String key) {
        return "";
    }
}
