package com.bravidor.speedtestmaster.core.latency;

/**
 * Connect times to one host in milliseconds: the fastest, the slowest and the average of the
 * successful attempts; -1 where no attempt succeeded.
 */
public class PingResult {
    private int minPing;
    private int maxPing;
    private int avgPing;

    public int getMinPing() {
        return minPing;
    }

    public void setMinPing(int minPing) {
        this.minPing = minPing;
    }

    public int getMaxPing() {
        return maxPing;
    }

    public void setMaxPing(int maxPing) {
        this.maxPing = maxPing;
    }

    public int getAvgPing() {
        return avgPing;
    }

    public void setAvgPing(int avgPing) {
        this.avgPing = avgPing;
    }
}
