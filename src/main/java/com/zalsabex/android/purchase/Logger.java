/*
 * Static wrapper over android.util.Log that writes under one fixed tag. Each method logs only
 * while the package-wide debug flag, switched by PurchaseManager.enableDebug, is true.
 */
package com.zalsabex.android.purchase;

import android.util.Log;

class Logger {
    private static final String TAG = "PurchaseManager::";
    static boolean debug = false;

    static void logD(String message) {
        if (debug)
            Log.d(TAG, message);
    }

    static void logW(String message) {
        if (debug)
            Log.w(TAG, message);
    }

    static void logE(String message) {
        if (debug)
            Log.e(TAG, message);
    }

    static void logE(String message, Exception exception) {
        if (debug)
            Log.e(TAG, message, exception);
    }
}
