/*
 * Turns subscription period strings such as "P1M" into a day count or a localized label, using one
 * regex that splits off the first number and treats whatever follows it as the unit. "0" stands
 * for a one-off purchase: it counts as Integer.MAX_VALUE days and, like an empty string, formats
 * as the lifetime label.
 */
package com.bravidor.speedtestmaster.premium;

import android.content.Context;
import android.text.TextUtils;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeriodUtil {
    private static final String TAG = "PeriodUtil";
    /**
     * Plural forms are keyed by the unit letter plus "M", e.g. "Y" becomes "YM" for more than one
     * year.
     */
    private static final Map<String, Integer> periodNameRes = new HashMap<String, Integer>() {
        {
            put("M", R.string.period_month);
            put("MM", R.string.period_months);
            put("Y", R.string.period_year);
            put("YM", R.string.period_years);
        }
    };

    private static final Map<String, Integer> periodDays = new HashMap<String, Integer>() {
        {
            put("M", 30);
            put("Y", 365);
        }
    };

    public static final Map<String, String> periodLabels = new HashMap<String, String>() {
        {
            put("1", "1");
            put("12","新的12个月");
            put("0","一次性购买");
        }
    };

    public static int getPeriodDays(String period) {
        if(TextUtils.equals("0", period)) {
            return Integer.MAX_VALUE;
        }
        // The pattern has three groups, so group(2) is the number and group(3) the unit: "P3M"
        // gives 3 × 30 = 90 and "P1Y" gives 365. A unit with no entry, such as "W", unboxes null
        // and throws, which is caught, and the method returns 0.
        Matcher matcher = Pattern.compile("(\\D*)(\\d+)(.*)").matcher(period);
        if (matcher.find()) {
            try {
                int count = Integer.valueOf(matcher.group(matcher.groupCount() - 1));
                String name = matcher.group(matcher.groupCount());
                int days = periodDays.get(name);
                return count * days;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.d(TAG, "No match");
        }
        return 0;
    }

    public static String formatPeriod(Context context, String period) {
        if (TextUtils.isEmpty(period) || TextUtils.equals("0", period)) {
            if (context == null) {
                context = SpeedTestApplication.getInstance();
            }
            return context.getString(R.string.period_lifetime);
        }
        Matcher matcher = Pattern.compile("(\\D*)(\\d+)(.*)").matcher(period);
        if (matcher.find()) {
            try {
                String count = matcher.group(matcher.groupCount() - 1);
                String name = matcher.group(matcher.groupCount());
                Integer nameRes;
                // A count above 1 picks the plural key: "P3M" looks up "MM" and returns "3 " plus
                // that string, while "P1M" uses "M". An unknown unit or a string with no digits
                // yields an empty string.
                if (Integer.valueOf(count) > 1) {
                    nameRes = periodNameRes.get(name + "M");
                } else {
                    nameRes = periodNameRes.get(name);
                }
                if (nameRes != null) {
                    if (context == null) {
                        context = SpeedTestApplication.getInstance();
                    }
                    return count + " " + context.getString(nameRes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.d(TAG, "No match");
        }
        return "";
    }
}
