/*
 * Callbacks LatencySpeedTest uses to deliver a result or an error.
 */
package com.bravidor.speedtestmaster.core.latency;

public interface OnDetectLatencyListener {

    void onFinished(AvgResult result);

    void onError();

    void onCancel();
}
