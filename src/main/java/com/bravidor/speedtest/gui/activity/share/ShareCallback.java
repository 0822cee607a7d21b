package com.bravidor.speedtest.gui.activity.share;

/**
 * Hears whether a login or a share went through.
 */
public interface ShareCallback {
    void onComplete(boolean success);
}
