package com.bravidor.speedtest.gui.activity.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Sharing as both components do it: only a signed-in user shares, through the system's share
 * sheet with the text and the image's address.
 */
final class SignedInShare {
    private SignedInShare() {
    }

    static void share(ShareComponent component, Activity activity, String content, String imageUrl,
                      ShareCallback callback) {
        if (!component.isLoggedIn()) {
            callback.onComplete(false);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content + "\n" + imageUrl);
        activity.startActivity(Intent.createChooser(intent, null));
        callback.onComplete(true);
    }
}
