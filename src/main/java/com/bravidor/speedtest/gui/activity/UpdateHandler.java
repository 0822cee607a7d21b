package com.bravidor.speedtest.gui.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows the rank on the result page once it is known: the share of tests this one beat.
 */
class UpdateHandler extends Handler {
    private final TestSpeedResultActivity activity;

    UpdateHandler(TestSpeedResultActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == LoadRankRunnable.MSG_RANK && msg.arg2 > 0 && !activity.isFinishing()) {
            activity.refreshBroke(msg.arg1, msg.arg2);
        }
    }
}
