package com.bravidor.speedtestmaster.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings the app's parts share: the device's last known position and its address (0 while none
 * is known), and the test server the oldest version's server lookup chose.
 */
public class CommonPreferenceDao {
    /** The app's built-in test server, behind its host setting. */
    public static final String DEFAULT_SERVER = System.getProperty("host.speedtest.example", "http://speedtest.example");
    private static final String PREFERENCES = "common_preference";
    private final SharedPreferences preferences;

    public CommonPreferenceDao(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public float getLatitude() {
        return preferences.getFloat("latitude", 0);
    }

    public float getLongitude() {
        return preferences.getFloat("longitude", 0);
    }

    /** Stored by core/LocationService for each fix it finds. */
    public void saveLocation(double latitude, double longitude, String address) {
        preferences.edit().putFloat("latitude", (float) latitude).putFloat("longitude", (float) longitude)
                .putString("address", address).apply();
    }

    public String getServerUrl() {
        return preferences.getString("server_url", DEFAULT_SERVER);
    }

    public void setServerUrl(String url) {
        preferences.edit().putString("server_url", url).apply();
    }
}
