/*
 * Carries two millisecond latency values that LatencySpeedTest fills before handing them to its
 * listener: the chosen general latency and the minimum game latency.
 */
package com.bravidor.speedtestmaster.core.latency;

public class AvgResult {

    private int avgTimeMillis;
    private int gameAvgTimeMillis;

    public int getAvgTimeMillis() {
        return avgTimeMillis;
    }

    public void setAvgTimeMillis(int avgTimeMillis) {
        this.avgTimeMillis = avgTimeMillis;
    }

    public int getGameAvgTimeMillis() {
        return gameAvgTimeMillis;
    }

    public void setGameAvgTimeMillis(int gameAvgTimeMillis) {
        this.gameAvgTimeMillis = gameAvgTimeMillis;
    }
}
