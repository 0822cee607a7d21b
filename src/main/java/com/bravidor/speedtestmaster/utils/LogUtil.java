package com.bravidor.speedtestmaster.utils;

import android.util.Log;

/**
 * Debug logging that every class of the app goes through.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
