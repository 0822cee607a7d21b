/*
 * Turns numbers into display strings for the default locale, choosing decimal places by magnitude,
 * and parses locale text back into numbers. Each call builds a fresh DecimalFormat or
 * NumberFormat, so no formatter state is shared between calls. Parse failures fall back to the
 * input string or to 0.
 */
package com.bravidor.speedtestmaster.utils;

import android.text.TextUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class FormatterUtils {

    public static final String TAG = "FormatterUtils";

    public static final String PATTERN = "#";
    public static final String PATTERN_1 = "#0.0";

    /**
     * Picks precision by size: 123.4 gives "123", 12.34 gives "12.3" and 1.234 gives "1.23".
     * Negative values and NaN fail both comparisons and take the two-decimal branch.
     */
    private static String format(double value) {
        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.getDefault());
        if (value >= 100) {
            decimalFormat.applyPattern(PATTERN);

        } else if (value >= 10) {
            decimalFormat.applyPattern(PATTERN_1);

        } else {
            decimalFormat.applyPattern("#0.00");
        }

        return decimalFormat.format(value);
    }

    public static String formatBand(long speed) {
        float f = speed * 8;
        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.getDefault());
        // speed * 8 is computed as a long and then widened to float. Below 1,048,576 the method
        // always returns "1M". Otherwise it divides by 1024 twice and keeps one decimal, so 262144
        // * 8 = 2097152 gives "2.0M".
        if (f < 1024 * 1024) {
            decimalFormat.applyPattern("#");
            speed = 1L;
            return decimalFormat.format(speed) + "M";
        } else {
            decimalFormat.applyPattern("#0.0");
            return decimalFormat.format(f / 1024 / 1024) + "M";
        }
    }

    /**
     * 0-10
     * 0.00-0.99
     * 1.00-9.99
     * 10-100
     * 10.0-99.9
     * >=100
     */
    public static String formatFloat(String oldValue) {
        // Double.parseDouble ignores the locale and throws on null or non-numeric text, and in
        // those cases the input comes back unchanged.
        try {
            double speed = Double.parseDouble(oldValue);
            return format(speed);
        } catch (Exception e) {
            return oldValue;
        }
    }

    public static String formatFloat(float speed) {
        return format(speed);
    }

    public static String formatInt(int speed) {
        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.getDefault());
        decimalFormat.applyPattern(PATTERN);
        return decimalFormat.format(speed);
    }

    public static String formatPercent(String oldPercent) {
        try {
            // The input is read as a US percent, so "45.6%" parses to 0.456. It is reformatted in
            // the default locale, rounded half up to a whole percent, so the result is "46%". Text
            // without a percent sign makes parse throw, and the original string is returned.
            Number value = NumberFormat.getPercentInstance(Locale.US).parse(oldPercent);
            if (value == null) {
                return oldPercent;
            }

            LogUtil.d(TAG, "========>Percent value: " + value.doubleValue());

            NumberFormat format = NumberFormat.getPercentInstance(Locale.getDefault());
            format.setMinimumFractionDigits(0);
            format.setRoundingMode(RoundingMode.HALF_UP);
            return format.format(value.doubleValue());
        } catch (Exception e) {

        }

        return oldPercent;
    }

    /**
     * Expects a fraction, not a percentage. 0.125 prints as "13%" with HALF_UP, where the default
     * half-even rounding would give "12%".
     */
    public static String formatPercent(double percent) {
        NumberFormat format = NumberFormat.getPercentInstance(Locale.getDefault());
        format.setMinimumFractionDigits(0);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(percent);
    }

    public static DecimalFormat getDecimalFormatByPattern(String pattern) {
        DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance(Locale.getDefault());
        format.applyPattern(pattern);
        return format;
    }

    /**
     * Parses with the default locale, so in a comma-decimal locale "1,5" gives 1.5. Parsing stops
     * at the first character it cannot read, and null, empty or unparsable text gives 0.
     */
    public static float parseFloat(String string) {
        try {
            if (!TextUtils.isEmpty(string)) {
                NumberFormat format = DecimalFormat.getInstance(Locale.getDefault());
                Number number = format.parse(string);
                if (number == null) {
                    return 0;
                }
                return number.floatValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }
}
