/*
 * Static ad helpers: isAdEnabled reports false, clearAdCache empties the AdManager cache, and
 * bindLifecycle does nothing.
 */
package com.bravidor.speedtestmaster.ad;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;

public class AdHelper {

    public static boolean isAdEnabled() {
        return false;
    }

    public static void clearAdCache() {
        AdManager.getInstance().clearCache();
    }

    public static void bindLifecycle(Activity activity, Lifecycle lifecycle) {
    }
}
