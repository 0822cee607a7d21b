/*
 * Picks the account screen from the share manager's current share type. TYPE_TENCENT opens
 * ShareComponentAccountActivity, and any other type opens FaceBookAccountActivity. Both are
 * started from the result activity.
 */
package com.bravidor.speedtest.gui.activity;

import android.content.Intent;
import android.view.View;

import com.bravidor.speedtest.gui.activity.share.ShareManager;

/**
 * Opens the account screen of the network results are shared on.
 */
class ShareSettingsListener implements View.OnClickListener {
    private final ShareResultActivity activity;

    ShareSettingsListener(ShareResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Class<?> screen = activity.helper.getShareManager().getShareType() == ShareManager.TYPE_TENCENT
                ? ShareComponentAccountActivity.class : FaceBookAccountActivity.class;
        activity.startActivity(new Intent(activity, screen));
    }
}
