package com.bravidor.speedtest.gui.activity;

import com.bravidor.speedtest.R;

/**
 * Shows the upload test on the gauge as it runs; its average is kept and the test is finished.
 */
class UploadSpeedListenerImpl extends DownloadSpeedListenerImpl {
    /** TestSpeedFragment's EVENT_FINISH_TEST: every measured value is shown. */
    static final int EVENT_FINISH_TEST = 5;

    UploadSpeedListenerImpl(TestSpeedFragment fragment) {
        super(fragment);
    }

    @Override
    int status() {
        return R.string.test_speed_progress_detect_upload;
    }

    @Override
    public void onFinish(int bytesPerSecond) {
        fragment.record.setUploadSpeed((float) bytesPerSecond);
        fragment.mUploadTextView.setText(formatter().formatSpeed(bytesPerSecond));
        fragment.refreshResultView(EVENT_FINISH_TEST);
        fragment.testFinished();
    }
}
