package com.bravidor.speedtest.gui.activity;

import android.view.View;

/**
 * The Facebook account switch: logs out a signed-in user, else logs in; the switch follows.
 */
class LoginClickListener implements View.OnClickListener {
    private final FaceBookAccountActivity activity;

    LoginClickListener(FaceBookAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.mShareComponent.isLoggedIn()) {
            activity.mShareComponent.logout();
            activity.setSwitchTxt();
        } else {
            activity.mShareComponent.login(activity, success -> activity.setSwitchTxt());
        }
    }
}
