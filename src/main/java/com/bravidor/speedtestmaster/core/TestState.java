/*
 * Holds the mutable state of one test run: a running flag, a byte counter that addBytes increments
 * atomically from any thread, and the configured thread count.
 */
package com.bravidor.speedtestmaster.core;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class TestState {
    private AtomicLong totalBytes;
    private AtomicBoolean running;
    private int threadCount;

    public TestState() {
        totalBytes = new AtomicLong(0L);
        running = new AtomicBoolean();
    }

    public int getThreadCount() {
        return threadCount;
    }

    public boolean isRunning() {
        return running.get();
    }

    public void setRunning(boolean running) {
        this.running.set(running);
    }

    /**
     * Replaces the counter object rather than zeroing it; SpeedSampler.reset passes a fresh zero
     * counter.
     */
    public void setTotalBytes(AtomicLong totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public void addBytes(long offset) {
        totalBytes.addAndGet(offset);
    }
}
