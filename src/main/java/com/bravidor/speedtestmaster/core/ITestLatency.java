/*
 * Contract for picking a latency result across hosts, stoppable with cancel.
 */
package com.bravidor.speedtestmaster.core;

import android.content.Context;

import java.util.List;

public interface ITestLatency {
    LatencyResult measureLatency(Context context, int num, int interval, List<String> hosts);

    void cancel();
}
