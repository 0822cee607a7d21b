package com.bravidor.wifianalysis;

/**
 * Hears the result of one site's speed test, by the site's position in the list.
 */
public interface OnSiteSpeedListener {
    void onSiteSpeed(int position, int speedKBps);

    void onSiteError(int position);
}
