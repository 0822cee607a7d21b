package com.bravidor.speedtest.gui.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The test screen's steps on the main thread: a measured latency is shown and kept, and the
 * download test follows; a failed latency test fails the test.
 */
class FragmentEventHandler extends Handler {
    static final int MSG_LATENCY = 1;
    static final int MSG_LATENCY_ERROR = 2;
    private final TestSpeedFragment fragment;

    FragmentEventHandler(TestSpeedFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (fragment.record == null) {
            return;
        }
        if (msg.what == MSG_LATENCY) {
            fragment.record.setLatency((float) msg.arg1);
            fragment.mLatencyTextView.setText(msg.arg1 + "ms");
            fragment.startDetectDownloadSpeed();
        } else if (msg.what == MSG_LATENCY_ERROR) {
            fragment.testError();
        }
    }
}
