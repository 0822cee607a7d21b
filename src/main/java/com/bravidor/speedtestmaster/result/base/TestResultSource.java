/*
 * Marks where a result was opened from, and maps a parceled ordinal back to its constant.
 */
package com.bravidor.speedtestmaster.result.base;

import com.bravidor.speedtestmaster.utils.LogUtil;

public enum TestResultSource {
    HOME,
    HISTORY;

    public static TestResultSource fromOrdinal(int ordinal) {
        LogUtil.d("TestResultSource", "ordinal: " + ordinal);
        return TestResultSource.values()[ordinal];
    }
}
