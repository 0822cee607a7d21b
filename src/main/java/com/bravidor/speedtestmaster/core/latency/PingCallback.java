package com.bravidor.speedtestmaster.core.latency;

/**
 * Receives the combined result of one ping run.
 */
public interface PingCallback {
    void onResult(LatencyResult result);
}
