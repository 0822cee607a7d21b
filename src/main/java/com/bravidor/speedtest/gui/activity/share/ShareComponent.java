package com.bravidor.speedtest.gui.activity.share;

import android.app.Activity;

/**
 * A social network the old screens log in to and share a result on. Its client (and session) are
 * the network's SDK objects, which get the screens' activity results.
 */
public interface ShareComponent {
    Object getSession();

    Object getClient();

    boolean isLoggedIn();

    void login(Activity activity, ShareCallback callback);

    void logout();

    void share(Activity activity, String content, String imageUrl, ShareCallback callback);
}
