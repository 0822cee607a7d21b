/*
 * Converts between dp, sp and pixels using the display metrics of the context's resources; dpToPx
 * and getPixel both delegate to dip2px.
 */
package com.bravidor.speedtestmaster.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels and dips.
 */
public class DensityUtil {

    public static int getExactScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getExactScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.625 gives 26.25 + 0.5, which truncates to 26.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    /**
     * dp to whole pixels.
     */
    public static int getPixel(Context context, int dp) {
        return dip2px(context, dp);
    }

    /**
     * sp to pixels, following the user's font scale.
     */
    public static float getPixelBySP(Context context, int sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int getExactScreenWidthDip(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Truncates rather than rounds: 1080 px at density 2.625 gives 411.
        return (int) (metrics.widthPixels / metrics.density);
    }
}
