/*
 * Latency measurement over a host list, with a cancel call.
 */
package com.bravidor.speedtestmaster.core.latency;

import java.util.List;

public interface ITestLatency {

    LatencyResult getLatency(int pingNum, List<String> addressList);

    void cancelLatencyTest();
}
