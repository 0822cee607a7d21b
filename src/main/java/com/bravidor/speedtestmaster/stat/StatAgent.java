/*
 * Static facade that forwards analytics calls to Umeng's MobclickAgent and to FlurryAgent. init
 * stores the key and starts Flurry with logging off. The map and param helpers send to Flurry only
 * after init has stored a non-empty key, but the Umeng calls are unconditional. The lifecycle
 * hooks report to Umeng alone.
 */
package com.bravidor.speedtestmaster.stat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class StatAgent {
    /**
     * Shared static state; while it is null or empty, reportEventParam and reportEventMap skip
     * Flurry.
     */
    private static String appKey;

    public static void init(Context context, String appKey) {
        StatAgent.appKey = appKey;
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(context, appKey);
    }

    /**
     * onResume and onPause are meant to be called as a pair from each activity's matching
     * lifecycle methods.
     */
    public static void onResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void onPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }

    /**
     * Unlike the other two logging methods, this one calls Flurry without checking appKey.
     */
    public static void logEvent(Context context, String eventName) {
        MobclickAgent.onEvent(context, eventName);
        FlurryAgent.logEvent(eventName);
    }

    public static void logEventWithMap(Context context, String eventName, Map<String, String> mapParams) {
        MobclickAgent.onEvent(context, eventName, mapParams);
        reportEventMap(eventName, mapParams);
    }

    public static void logEventWithParam(Context context, String eventName, String param) {
        MobclickAgent.onEvent(context, eventName, param);
        reportEventParam(eventName, param);
    }

    // Flurry events are only sent once init() has stored a key
    public static void reportEventParam(String eventName, String param) {
        if (!TextUtils.isEmpty(appKey)) {
            // A null or empty param logs the bare event. Otherwise the value is wrapped in a
            // one-entry map; for example, param "wifi" becomes {"param": "wifi"}.
            if (TextUtils.isEmpty(param)) {
                FlurryAgent.logEvent(eventName);
            } else {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("param", param);
                FlurryAgent.logEvent(eventName, paramMap);
            }
        }
    }

    public static void reportEventMap(String eventName, Map<String, String> paramMap) {
        if (!TextUtils.isEmpty(appKey)) {
            FlurryAgent.logEvent(eventName, paramMap);
        }
    }
}
