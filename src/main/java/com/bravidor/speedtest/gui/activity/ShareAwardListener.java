package com.bravidor.speedtest.gui.activity;

import android.view.View;

/**
 * Tapping the medal shares it, as the share button does.
 */
class ShareAwardListener implements View.OnClickListener {
    private final ShareResultActivity activity;

    ShareAwardListener(ShareResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.share();
    }
}
