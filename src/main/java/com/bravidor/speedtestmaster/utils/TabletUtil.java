package com.bravidor.speedtestmaster.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Tells tablets from phones by the screen's size class.
 */
public class TabletUtil {

    /** True on large and extra-large screens. */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
