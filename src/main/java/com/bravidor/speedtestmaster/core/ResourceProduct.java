/*
 * Keeps a running length total and a finish flag in atomic fields, so writer threads can add
 * through write while a reader polls getLength and isFinish; netType is a plain field.
 */
package com.bravidor.speedtestmaster.core;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class ResourceProduct {

    private AtomicLong length = new AtomicLong(0L);
    private AtomicBoolean isFinish = new AtomicBoolean();
    private int netType;

    public long getLength() {
        return length.get();
    }

    /**
     * Replaces the counter object itself, so later write calls add to the caller's AtomicLong.
     */
    public void setLength(AtomicLong length) {
        this.length = length;
    }

    public void write(long len) {
        length.addAndGet(len);
    }

    public boolean isFinish() {
        return isFinish.get();
    }

    public void setFinish(boolean finish) {
        isFinish.set(finish);
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }
}
