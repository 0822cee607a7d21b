package com.bravidor.speedtest.gui.activity;

import com.bravidor.speedtest.R;
import com.bravidor.speedtest.gui.activity.share.ShareCallback;

/**
 * After the login the award button asked for: the share page opens, or the user hears it failed.
 */
class LoginCallback implements ShareCallback {
    private final TestSpeedResultActivity activity;

    LoginCallback(TestSpeedResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(boolean success) {
        activity.dismissProgress();
        if (success) {
            activity.pushShareView();
        } else {
            activity.showToast(R.string.login_failed);
        }
    }
}
