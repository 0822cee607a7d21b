/*
 * Receives one measured latency value, or notice that measurement failed.
 */
package com.bravidor.speedtestmaster.core;

public interface OnDetectLatencyListener {
    void onLatencyResult(int latency);

    void onFailure();
}
