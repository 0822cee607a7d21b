/*
 * Receives the combined latency result, or failure when no probe succeeds.
 */
package com.bravidor.speedtestmaster.core.latency;

public interface LatencyListener {

    void onResult(LatencyResult result);

    void onFailure();
}
