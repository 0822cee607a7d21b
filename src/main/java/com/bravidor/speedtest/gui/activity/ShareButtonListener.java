/*
 * Any click starts a share on the result activity, which is the same call the medal's listener
 * makes.
 */
package com.bravidor.speedtest.gui.activity;

import android.view.View;

class ShareButtonListener implements View.OnClickListener {
    private final ShareResultActivity activity;

    ShareButtonListener(ShareResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.share();
    }
}
