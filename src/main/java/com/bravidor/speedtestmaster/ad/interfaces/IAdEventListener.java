/*
 * Callbacks an ad raises as it becomes ready, is seen, opened and closed.
 */
package com.bravidor.speedtestmaster.ad.interfaces;

public interface IAdEventListener {
    void onAdReady();
    void onAdImpression();
    void onAdOpened();
    void onAdClosed();
}
