/*
 * Drives the test fragment's gauge during the download phase. Each progress call updates the
 * status, the bar, the percent text, the speed text and the needle. The finish call stores the
 * average in the record and then starts the upload phase. The label comes from status().
 */
package com.bravidor.speedtest.gui.activity;

import com.bravidor.speedtest.R;
import com.bravidor.speedtest.core.SpeedListener;
import com.bravidor.util.NeedleAnimator;
import com.bravidor.util.RecordFormatter;

/**
 * Shows the download test on the gauge as it runs; its average is kept and the upload test
 * follows.
 */
class DownloadSpeedListenerImpl implements SpeedListener {
    /** The gauge's full turn, in degrees, and the speed it stands for: 100 Mbit/s. */
    static final float FULL_ANGLE = 240f;
    /**
     * 100 Mbit/s in bytes per second: 100*1024*1024/8 = 13,107,200.
     */
    static final float FULL_SPEED = 100 * 1024 * 1024 / 8f;
    final TestSpeedFragment fragment;

    DownloadSpeedListenerImpl(TestSpeedFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The speed is clamped to a 0..1 fraction of FULL_SPEED before scaling. For example, 6,553,600
     * B/s gives 0.5 * 240 = 120 degrees, and anything above full speed stays at 240.
     */
    static float angle(int bytesPerSecond) {
        return Math.max(0f, Math.min(1f, bytesPerSecond / FULL_SPEED)) * FULL_ANGLE;
    }

    RecordFormatter formatter() {
        // Fetched again on every call, so a change to the dispatcher's formatter shows on the next
        // update.
        return fragment.settingContext.getDispatcherState().getRecordFormatter();
    }

    int status() {
        return R.string.test_speed_progress_detect_download;
    }

    @Override
    public void onProgress(int percent, int bytesPerSecond) {
        fragment.mCurStatusTextView.setText(status());
        fragment.mProgressBar.setProgress(percent);
        fragment.mProgressValueTextView.setText(percent + "%");
        fragment.mSpeedValueTextView.setText(formatter().getSpeedMap(bytesPerSecond).get("data"));
        NeedleAnimator.setAngle(fragment.mNeedleImage, angle(bytesPerSecond));
    }

    @Override
    public void onFinish(int bytesPerSecond) {
        fragment.record.setDownloadSpeed((float) bytesPerSecond);
        fragment.mDownloadTextView.setText(formatter().formatSpeed(bytesPerSecond));
        // The upload phase starts only after the download average is stored in the record.
        fragment.startDetectUploadSpeed();
    }

    @Override
    public void onError() {
        fragment.testError();
    }
}
