/*
 * Writes one debug log line, tagged SetUpActivity, with the button status and the activity's
 * screenPath; nothing else changes.
 */
package com.bravidor.speedtest.gui.activity;

import com.bravidor.speedtestmaster.utils.LogUtil;
import com.umeng.update.UmengDialogButtonListener;

/**
 * Notes which button closed the update dialog.
 */
class UpdateDismissListener implements UmengDialogButtonListener {
    private final SetUpActivity activity;

    UpdateDismissListener(SetUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int status) {
        LogUtil.d("SetUpActivity", "update dialog closed with " + status + " on " + activity.screenPath);
    }
}
