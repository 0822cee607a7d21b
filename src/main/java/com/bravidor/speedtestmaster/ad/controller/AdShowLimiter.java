/*
 * Spaces ad shows: isIntervalElapsed is true once more than 30 seconds have passed since
 * recordShowTime last ran.
 */
package com.bravidor.speedtestmaster.ad.controller;

import java.util.concurrent.TimeUnit;

public class AdShowLimiter {
    private volatile long lastShowTime;

    public boolean isIntervalElapsed() {
        long now = System.currentTimeMillis();
        // The conversion truncates, so 30.9 s counts as 30 and fails the check. Before any record
        // lastShowTime is 0, so the first check passes.
        long seconds = TimeUnit.SECONDS.convert(now - lastShowTime, TimeUnit.MILLISECONDS);
        return seconds > 30L;
    }

    public void recordShowTime() {
        lastShowTime = System.currentTimeMillis();
    }
}
