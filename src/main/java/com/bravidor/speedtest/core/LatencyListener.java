package com.bravidor.speedtest.core;

/**
 * Hears the result of a latency test, on the tester's thread.
 */
public interface LatencyListener {
    void onLatency(int milliseconds);

    void onLatencyError();
}
