/*
 * Formats epoch milliseconds with SimpleDateFormat in the default locale.
 */
package com.bravidor.speedtestmaster.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats epoch milliseconds as dates.
 */
public class DateUtil {

    public static String format(String pattern, long timeInMillis) {
        // A new formatter is built on each call, so no formatter is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeInMillis));
    }

    /**
     * Month and day, e.g. "07-18".
     */
    public static String formatTimeToMMdd(long timeInMillis) {
        return format("MM-dd", timeInMillis);
    }
}
