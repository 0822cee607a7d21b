package com.bravidor.speedtestmaster.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device's last known position and its address, kept in preferences; 0 while none is known.
 */
public class CommonPreferenceDao {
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
}
