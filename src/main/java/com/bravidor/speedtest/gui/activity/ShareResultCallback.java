package com.bravidor.speedtest.gui.activity;

import android.widget.Toast;

import com.bravidor.speedtest.R;
import com.bravidor.speedtest.gui.activity.share.ShareCallback;

/**
 * Ends the share: the progress goes and the user hears whether it was shared.
 */
class ShareResultCallback implements ShareCallback {
    private final ShareResultActivity activity;

    ShareResultCallback(ShareResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(boolean success) {
        activity.dismissProgress();
        activity.showToast(success ? R.string.share_success : R.string.share_failed);
    }
}
