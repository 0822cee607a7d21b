/*
 * Wraps a Facebook SDK Session as a ShareComponent. The constructor makes a session for the
 * context, and login replaces it with the active session the SDK opens. isLoggedIn and logout act
 * on whichever session is current, and sharing goes through SignedInShare.
 */
package com.bravidor.speedtest.gui.activity.share;

import android.app.Activity;
import android.content.Context;

import com.facebook.Session;

/**
 * Facebook, through its SDK's login session.
 */
public class FacebookShareComponent implements ShareComponent {
    private Session session;

    public FacebookShareComponent(Context context) {
        session = new Session(context);
    }

    @Override
    public Object getSession() {
        return session;
    }

    /**
     * Both getters hand out the same Session object.
     */
    @Override
    public Object getClient() {
        return session;
    }

    @Override
    public boolean isLoggedIn() {
        return session.isOpened();
    }

    @Override
    public void login(Activity activity, ShareCallback callback) {
        // The flag comes from the session passed to the status callback, not from the field, which
        // is reassigned once openActiveSession returns; a null callback is ignored.
        session = Session.openActiveSession(activity, true, (opened, state, error) -> {
            if (callback != null) {
                callback.onComplete(opened.isOpened());
            }
        });
    }

    @Override
    public void logout() {
        session.closeAndClearTokenInformation();
    }

    @Override
    public void share(Activity activity, String content, String imageUrl, ShareCallback callback) {
        SignedInShare.share(this, activity, content, imageUrl, callback);
    }
}
