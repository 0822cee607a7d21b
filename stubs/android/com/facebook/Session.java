// Stand-in for the Facebook SDK 3.x (com.facebook.Session): a sign-in service that is not rebuilt.
// Opening a session always answers "not signed in" (CLOSED_LOGIN_FAILED); nothing leaves the machine.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Session {
    private SessionState state = SessionState.CREATED;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public Session(Context context) {
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        session.state = SessionState.CLOSED_LOGIN_FAILED;
        if (callback != null) {
            callback.call(session, session.state, new IllegalStateException("not signed in"));
        }
        return session;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
