/*
 * Keeps everything a share needs so that it can be retried after a login. On success it calls the
 * activity's share again with the record formatter, the image address, the component and the final
 * callback. On failure it ends the progress and shows the login failure itself, and the final
 * callback is not called on that path.
 */
package com.bravidor.speedtest.gui.activity;

import com.bravidor.speedtest.R;
import com.bravidor.speedtest.gui.activity.share.ShareCallback;
import com.bravidor.speedtest.gui.activity.share.ShareComponent;

/**
 * Goes on with a share once the login it waited for is done; a failed login ends it.
 */
class ShareRequestCallback implements ShareCallback {
    private final ShareResultActivity activity;
    private final String imageUrl;
    private final ShareComponent component;
    private final ShareCallback callback;

    ShareRequestCallback(ShareResultActivity activity, String imageUrl, ShareComponent component, ShareCallback callback) {
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.component = component;
        this.callback = callback;
    }

    @Override
    public void onComplete(boolean success) {
        if (success) {
            activity.share(activity.helper.getServices().getRecordFormatter(), imageUrl, component, callback);
        } else {
            activity.dismissProgress();
            activity.showToast(R.string.login_failed);
        }
    }
}
