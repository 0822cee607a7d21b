/*
 * Turns subscription period codes such as "1M", "12M" or "1Y" into localized display text and into
 * a length in days. "0" and empty input mean a one-time purchase. Both methods split the code with
 * the same regex, taking the digits as the count and the rest as the unit.
 */
package com.bravidor.speedtestmaster.premium;

import android.text.TextUtils;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.App;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PremiumUtil {
    private static final String TAG = "PremiumUtil";
    /**
     * Three groups: leading non-digits, the digits, and the remainder. groupCount() is 3, so the
     * methods read group 2 as the count and group 3 as the unit.
     */
    private static final String regExp = "(\\D*)(\\d+)(.*)";
    /**
     * A unit with "M" appended selects the plural format. For example, "12M" gives the key "MM",
     * while "1Y" gives "Y".
     */
    private static final Map<String, Integer> periodSuffixMap = new HashMap<String, Integer>() {
        {
            put("M", R.string.single_month_price_format);
            put("MM", R.string.multiple_months_price_format);
            put("Y", R.string.single_year_price_format);
            put("YM", R.string.multiple_years_price_format);
        }
    };
    /**
     * Approximate days per unit. Only "M" and "Y" are known.
     */
    private static final Map<String, Integer> periodUnitMap = new HashMap<String, Integer>() {
        {
            put("M", 30);
            put("Y", 365);
        }
    };

    public static final Map<String, String> logEventMap = new HashMap<String, String>() {
        {
            put("1","1");
            put("12","新的12个月");
            put("0","一次性购买");
        }
    };

    public static String parseSubscriptionPeriod(String period) {
        String periodStr = "";
        if (TextUtils.isEmpty(period) || TextUtils.equals("0", period)) {
            periodStr = App.getApp().getString(R.string.one_time_purchase);
        } else {
            Matcher matcher = Pattern.compile(regExp).matcher(period);
            if (matcher.find()) {
                try {
                    String num = matcher.group(matcher.groupCount() - 1);
                    String unit = matcher.group(matcher.groupCount());
                    // Example: "12M" gives num "12" and unit "M"; 12 > 1, so the key is "MM", and
                    // the result is "12 " followed by the multiple-months text. A count too large
                    // for an int throws inside the try and leaves the result empty.
                    Integer suffix = Integer.valueOf(num) > 1 ? periodSuffixMap.get(unit.concat("M")) : periodSuffixMap.get(unit);
                    // An unknown unit finds no format, so the method returns an empty string.
                    if (suffix != null) {
                        periodStr = num + " " + App.getApp().getString(suffix);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LogUtil.d(TAG, "No match");
            }
        }
        return periodStr;
    }

    public static int getPeriodDays(String period) {
        // Integer.MAX_VALUE makes a one-time purchase longer than any subscription, so it sorts
        // after them by day count.
        if (TextUtils.equals("0", period)) {//一次性购买
            return Integer.MAX_VALUE;
        } else {
            Matcher matcher = Pattern.compile(regExp).matcher(period);
            if (matcher.find()) {
                try {
                    int num = Integer.valueOf(matcher.group(matcher.groupCount() - 1));
                    String unit = matcher.group(matcher.groupCount());
                    // An unknown unit returns null here; unboxing it throws, the exception is
                    // caught, and the method returns 0. Example: "12M" gives 12 * 30 = 360.
                    int unitDay = periodUnitMap.get(unit);
                    return num * unitDay;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LogUtil.d(TAG, "No match");
            }
        }
        return 0;
    }
}
