package com.bravidor.speedtestmaster.utils;

import android.net.ConnectivityManager;
import android.os.Build;

import com.bravidor.speedtestmaster.toolbox.traffic_monitor.data.TrafficStatsHelper;
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.util.CalendarUtil;
import com.bravidor.speedtestmaster.vo.TrafficFormatValue;
import com.bravidor.speedtestmaster.vo.TrafficMainVO;

import java.math.BigDecimal;
import java.util.Calendar;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Formatting of data amounts and today's device usage for the traffic monitor.
 */
public class TrafficUtil {
    /**
     * One letter a unit: the data-plan screens read "M" and "G" back from formatted values.
     */
    private static final String[] UNITS = {"B", "K", "M", "G", "T"};

    /**
     * The number with at most two decimals, followed directly by the unit, e.g. "1.5MB/s".
     */
    public static String getConcatNumberUnit(Number number, String unit) {
        return new DecimalFormat("0.##").format(number) + unit;
    }

    /**
     * Scales by 1024 until the value is below 1024 or the largest unit is reached, rounded to two
     * decimals: 1536 gives 1.5 KB.
     */
    public static TrafficFormatValue formatBytes(long bytes) {
        double value = Math.max(bytes, 0);
        int index = 0;
        while (value >= 1024 && index < UNITS.length - 1) {
            value /= 1024;
            index++;
        }
        double rounded = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
        return new TrafficFormatValue(rounded, UNITS[index]);
    }

    /**
     * Mobile and Wi-Fi bytes used since midnight. Below Android M the amounts stay negative.
     */
    public static TrafficMainVO getTrafficMainVO() {
        TrafficMainVO main = new TrafficMainVO();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            long start = CalendarUtil.INSTANCE.getStartCalendar().getTimeInMillis();
            long now = System.currentTimeMillis();
            TrafficFormatValue mobile = formatBytes(TrafficStatsHelper.INSTANCE.queryDeviceTraffic(ConnectivityManager.TYPE_MOBILE, start, now));
            TrafficFormatValue wifi = formatBytes(TrafficStatsHelper.INSTANCE.queryDeviceTraffic(ConnectivityManager.TYPE_WIFI, start, now));
            main.setMobileUsedToday(mobile.getValue());
            main.setMobileUsedTodayUnit(mobile.getUnit());
            main.setWifiUsedToday(wifi.getValue());
            main.setWifiUsedTodayUnit(wifi.getUnit());
        }
        return main;
    }

    /**
     * The number in the text, or -1 when it is not one.
     */
    public static double parseDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static long mb2Bytes(double mb) {
        return (long) (mb * 1024 * 1024);
    }

    public static long gb2Bytes(double gb) {
        return (long) (gb * 1024 * 1024 * 1024);
    }

    /**
     * Start and end, in ms, of the plan month that begins on renewDate of the given month (0 for
     * January): from that day's midnight to the same day a month later, or to the month's last day
     * when the month is shorter. A month after the current one is last year's.
     */
    public static long[] getPackageMonthTimeRange(int month, int renewDate) {
        Calendar start = Calendar.getInstance();
        if (month > start.get(Calendar.MONTH)) {
            start.add(Calendar.YEAR, -1);
        }
        start.set(Calendar.DATE, 1);
        start.set(Calendar.MONTH, month);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        start.set(Calendar.DATE, Math.min(renewDate, start.getActualMaximum(Calendar.DATE)));
        end.set(Calendar.DATE, Math.min(renewDate, end.getActualMaximum(Calendar.DATE)));
        return new long[]{start.getTimeInMillis(), end.getTimeInMillis()};
    }
}
