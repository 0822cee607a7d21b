/*
 * Counts completed speed tests and, at fixed counts, stores flags that mark three app sections for
 * a red-dot hint.
 */
package com.bravidor.speedtestmaster.utils;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;

/**
 * the red point util
 */
public class RedDotUtil {

    /**
     * Increments the stored count and then reads it back. A count of 2 sets the tools flag, 4 sets
     * history and 6 sets share. Any other count writes nothing, and no flag is ever set back to
     * false here.
     */
    public static void updateSharedPrefs() {
        TestCount.increase(SpeedTestApplication.getInstance());
        int testCount = TestCount.getTestCount(SpeedTestApplication.getInstance());
        switch (testCount) {
            case 2: {
                SharedPreferenceUtil.saveBooleanParam("red_dot_file", SpeedTestApplication.getInstance(), "show_tools_red_dot", true);
            }
            break;
            case 4: {
                SharedPreferenceUtil.saveBooleanParam("red_dot_file", SpeedTestApplication.getInstance(), "show_history_red_dot", true);
            }
            break;
            case 6: {
                SharedPreferenceUtil.saveBooleanParam("red_dot_file", SpeedTestApplication.getInstance(), "show_share_red_dot", true);
            }
            break;
        }
    }
}
