// Stand-in for the Facebook share SDK (com.facebook.share.widget.ShareDialog). Sharing goes
// through the Facebook app and a signed-in session, which this device never has (as the Facebook
// sign-in stand-in answers), so no content can be shown and nothing is shared.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

public final class ShareDialog {

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return false;
    }

    public void show(Object content) {
        Log.d("Facebook", "share not available: not signed in");
    }
}
