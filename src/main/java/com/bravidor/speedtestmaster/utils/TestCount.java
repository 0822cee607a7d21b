package com.bravidor.speedtestmaster.utils;

import android.content.Context;

/**
 * Number of finished speed tests: the count home/SpeedTestFragment keeps under
 * "test_succeed_count" (read by activity/TestResultActivity, raised by utils/RedDotUtil).
 */
public class TestCount {

    public static void increase(Context context) {
        BaseSharedPreferencesUtil.putLong(BaseSharedPreferencesUtil.TEST_SUCCEED_COUNT, getTestCount(context) + 1);
    }

    public static int getTestCount(Context context) {
        return (int) BaseSharedPreferencesUtil.getLong(BaseSharedPreferencesUtil.TEST_SUCCEED_COUNT, 0);
    }
}
