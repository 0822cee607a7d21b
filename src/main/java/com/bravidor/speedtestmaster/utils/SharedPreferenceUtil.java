/*
 * Reads and writes preferences for callers that pass a Context first. Overloads without a file
 * name hand booleans, longs and strings to BaseSharedPreferencesUtil, and open its file directly
 * for ints. Overloads with a file name open that file. Writes go through apply, so the in-memory
 * value changes at once and reaches disk asynchronously. putBoolean and putLong are aliases of the
 * save methods.
 */
package com.bravidor.speedtestmaster.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Context-first access to preferences. Without a file name the values live in the file that
 * BaseSharedPreferencesUtil uses, through it.
 */
public class SharedPreferenceUtil {

    /** BaseSharedPreferencesUtil's file; it has no int accessors. */
    private static final String DEFAULT_FILE = "speed_test";

    private static SharedPreferences prefs(String file, Context context) {
        // The application context is used so the lookup does not depend on which context the
        // caller passes, and MODE_PRIVATE limits the file to this app.
        return context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanParam(Context context, String key, boolean defaultValue) {
        return BaseSharedPreferencesUtil.getBoolean(key, defaultValue);
    }

    public static boolean getBooleanParam(String file, Context context, String key, boolean defaultValue) {
        return prefs(file, context).getBoolean(key, defaultValue);
    }

    public static void saveBooleanParam(Context context, String key, boolean value) {
        BaseSharedPreferencesUtil.putBoolean(key, value);
    }

    public static void saveBooleanParam(String file, Context context, String key, boolean value) {
        prefs(file, context).edit().putBoolean(key, value).apply();
    }

    public static int getIntParam(Context context, String key, int defaultValue) {
        // Because this is the same file, reading an int under a key stored as another type throws
        // ClassCastException, and the other getters fail the same way on an int key.
        return prefs(DEFAULT_FILE, context).getInt(key, defaultValue);
    }

    public static void saveIntParam(Context context, String key, int value) {
        prefs(DEFAULT_FILE, context).edit().putInt(key, value).apply();
    }

    public static long getLongParam(Context context, String key) {
        // A missing key reads as 0.
        return BaseSharedPreferencesUtil.getLong(key, 0L);
    }

    public static void saveLongParam(Context context, String key, long value) {
        BaseSharedPreferencesUtil.putLong(key, value);
    }

    public static String getStringParam(Context context, String key, String defaultValue) {
        return BaseSharedPreferencesUtil.getString(key, defaultValue);
    }

    public static void saveStringParam(Context context, String key, String value) {
        BaseSharedPreferencesUtil.putString(key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        saveBooleanParam(context, key, value);
    }

    public static void putLong(Context context, String key, long value) {
        saveLongParam(context, key, value);
    }
}
