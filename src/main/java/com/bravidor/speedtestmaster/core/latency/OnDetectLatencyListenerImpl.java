/*
 * Default listener used when none is set before start: logs the general latency and errors,
 * ignores cancel, and does not log the game value.
 */
package com.bravidor.speedtestmaster.core.latency;

import com.bravidor.speedtestmaster.utils.LogUtil;

public class OnDetectLatencyListenerImpl implements OnDetectLatencyListener {

    private final static String TAG = "DectectLatencyListener";

    @Override
    public void onFinished(AvgResult result) {
        LogUtil.d(TAG, "avgTimeMillis:" + result.getAvgTimeMillis());

    }

    @Override
    public void onError() {
        LogUtil.d(TAG, "Latency error.");
    }

    @Override
    public void onCancel() {

    }
}
