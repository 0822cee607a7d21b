/*
 * Callback pair that a FullscreenAd fires when its ad is shown and when it is closed.
 */
package com.bravidor.speedtestmaster.ad;

public interface InterstitialAdListener {

	void onAdShown();

	void onAdClosed();
}
