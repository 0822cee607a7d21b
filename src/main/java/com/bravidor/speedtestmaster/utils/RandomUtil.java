/*
 * Draws random values from the half-open range [min, max) with Math.random, then casts or rounds
 * the result. min equal to max always yields min.
 */
package com.bravidor.speedtestmaster.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class RandomUtil {
    public static float getFloatRandom(int min, int max) {
        return (float) (min + (Math.random() * (max - min)));
    }

    public static double getDoubleRandom(double min, double max) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // Rounds to two decimals with US symbols so the text always uses a dot. Example: 1.2345
        // formats as "1.23", which becomes 1.23.
        return Double.valueOf(decimalFormat.format(min + Math.random() * (max - min)));
    }

    public static int getRandom(int min, int max) {
        // The cast truncates, so getRandom(1, 3) returns 1 or 2 and never 3.
        return (int) (min + (Math.random() * (max - min)));
    }

    public static long getLongRandom(long min, long max) {
        return (long) (min + (Math.random() * (max - min)));
    }

    public static int getRandomParam() {
        return Math.random() > 0.5D ? 1 : -1;
    }
}
