/*
 * Adapts the Tencent open SDK to ShareComponent. Each component creates one Tencent instance from
 * the application context, and that instance answers login, logout and session checks. Sharing is
 * delegated to SignedInShare. Login reports true on the listener's onComplete and false on
 * onCancel.
 */
package com.bravidor.speedtest.gui.activity.share;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * The Tencent account, through its open SDK.
 */
public class TencentShareComponent implements ShareComponent {
    private static final String APP_ID = "com.bravidor.speedtest";
    private final Context context;
    private final Tencent tencent;

    public TencentShareComponent(Context context) {
        // Keeps the application context rather than the caller's, so the stored object outlives
        // any activity passed in; logout reuses it.
        this.context = context.getApplicationContext();
        tencent = Tencent.createInstance(APP_ID, this.context);
    }

    @Override
    public Object getSession() {
        // There is no separate session object; callers that need the SDK object use getClient.
        return null;
    }

    @Override
    public Object getClient() {
        return tencent;
    }

    @Override
    public boolean isLoggedIn() {
        return tencent.isSessionValid();
    }

    @Override
    public void login(Activity activity, ShareCallback callback) {
        // Requests the "all" scope; the response is not inspected, so any completed login counts
        // as success, and a null callback is skipped.
        tencent.login(activity, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (callback != null) {
                    callback.onComplete(true);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onComplete(false);
                }
            }
        });
    }

    @Override
    public void logout() {
        tencent.logout(context);
    }

    @Override
    public void share(Activity activity, String content, String imageUrl, ShareCallback callback) {
        SignedInShare.share(this, activity, content, imageUrl, callback);
    }
}
