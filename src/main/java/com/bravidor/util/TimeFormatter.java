package com.bravidor.util;

import com.bravidor.speedtestmaster.utils.DateUtil;

/**
 * Date and time of day of a record, in the device's locale.
 */
public class TimeFormatter {
    public String formatDate(long timeInMillis) {
        return DateUtil.format("yyyy-MM-dd", timeInMillis);
    }

    public String formatTime(long timeInMillis) {
        return DateUtil.format("HH:mm", timeInMillis);
    }
}
