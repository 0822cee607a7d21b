package com.bravidor.speedtestmaster.utils;

import android.net.ConnectivityManager;
import android.os.Build;

import com.bravidor.speedtestmaster.toolbox.traffic_monitor.data.TrafficStatsHelper;
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.util.CalendarUtil;
import com.bravidor.speedtestmaster.vo.TrafficFormatValue;
import com.bravidor.speedtestmaster.vo.TrafficMainVO;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Formatting of data amounts and today's device usage for the traffic monitor.
 */
public class TrafficUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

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
}
