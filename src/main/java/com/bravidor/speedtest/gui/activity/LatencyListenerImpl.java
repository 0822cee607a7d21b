/*
 * Turns latency callbacks into messages on the fragment's event handler, so the fragment handles
 * the result on that handler's thread.
 */
package com.bravidor.speedtest.gui.activity;

import com.bravidor.speedtest.core.LatencyListener;

/**
 * Hands the latency result to the test screen's handler.
 */
class LatencyListenerImpl implements LatencyListener {
    private final TestSpeedFragment fragment;

    LatencyListenerImpl(TestSpeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLatency(int milliseconds) {
        // The latency travels in arg1; arg2 is unused and set to 0.
        fragment.eventHandler.obtainMessage(FragmentEventHandler.MSG_LATENCY, milliseconds, 0).sendToTarget();
    }

    @Override
    public void onLatencyError() {
        fragment.eventHandler.sendEmptyMessage(FragmentEventHandler.MSG_LATENCY_ERROR);
    }
}
