// Stand-in for Umeng Analytics (com.umeng.analytics.MobclickAgent): page and event calls are logged on
// this device and sent nowhere; no online parameters are fetched, so every one reads as unset ("").
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
    private static final String TAG = "Umeng";

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " " + label);
    }

    public static void updateOnlineConfig(Context context) {
        Log.d(TAG, "online config: no server, nothing fetched");
    }

    public static String getConfigParams(Context context, String key) {
        return "";
    }
}
