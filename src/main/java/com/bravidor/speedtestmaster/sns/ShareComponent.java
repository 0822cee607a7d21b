/*
 * Contract for a sharing backend: it handles login, logout and sharing a URL with text, and
 * reports results through ShareCallback.
 */
package com.bravidor.speedtestmaster.sns;

import android.app.Activity;

public interface ShareComponent<T> {
    boolean isApproved();
    void login(Activity activity, ShareCallback callback);
    void logout();
    void share(Activity activity, final String url, final String text, ShareCallback callback);
    T getApi();
}
