// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): logs events on this device; sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the user id and user properties in memory and writes each event, with both, to the device
 * log only; the context is ignored, and only a null or empty event name is rejected.
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FA";
    private static FirebaseAnalytics instance;

    private final Map<String, String> userProperties = new HashMap<>();
    private String userId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (name == null || name.isEmpty()) {
            Log.w(TAG, "Event name is empty; event dropped");
            return;
        }
        String event = name + " " + toText(params) + " user_id=" + userId + " user_properties=" + userProperties;
        Log.d(TAG, "Logging event: " + event);
    }

    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
        Log.d(TAG, "Setting user property: " + name + "=" + value);
    }

    public synchronized void setUserId(String id) {
        userId = id;
        Log.d(TAG, "Setting user id: " + id);
    }

    private static String toText(Bundle params) {
        if (params == null) {
            return "{}";
        }
        StringBuilder text = new StringBuilder("{");
        for (String key : params.keySet()) {
            if (text.length() > 1) {
                text.append(", ");
            }
            text.append(key).append('=').append(params.get(key));
        }
        return text.append('}').toString();
    }
}
