package com.bravidor.speedtest.gui.activity;

import android.widget.Toast;

import com.bravidor.speedtest.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

/**
 * Tells the user the answer of the version check: offers a newer version, or says this is the
 * newest or that the check failed.
 */
class UpdateCheckListener implements UmengUpdateListener {
    private final SetUpActivity activity;

    UpdateCheckListener(SetUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdateReturned(int updateStatus, UpdateResponse response) {
        if (updateStatus == UpdateStatus.Yes) {
            UmengUpdateAgent.showUpdateDialog(activity, response);
        } else {
            Toast.makeText(activity, updateStatus == UpdateStatus.No ? R.string.update_latest : R.string.update_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
