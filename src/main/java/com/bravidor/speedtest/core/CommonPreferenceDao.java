package com.bravidor.speedtest.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings the old test engine shares between its parts: the test server the lookup chose.
 */
public class CommonPreferenceDao {
    /** The app's built-in test server, behind its host setting. */
    public static final String DEFAULT_SERVER = System.getProperty("host.speedtest.example", "http://speedtest.example");
    private final SharedPreferences prefs;

    public CommonPreferenceDao(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("common", Context.MODE_PRIVATE);
    }

    public String getServerUrl() {
        return prefs.getString("server_url", DEFAULT_SERVER);
    }

    public void setServerUrl(String url) {
        prefs.edit().putString("server_url", url).apply();
    }
}
