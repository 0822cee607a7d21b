/*
 * Callback base for ad events: reward and load failure must be implemented, while closed, shown
 * and loaded default to no-ops.
 */
package com.bravidor.speedtestmaster.ad.listener;

public abstract class AdListener {
    //show
    public abstract void onAdRewarded();

    public void onAdClosed() {
    }

    public void onAdShown() {
    }

    //load
    public void onAdLoaded() {

    }

    public abstract void onAdLoadFailed(int errorCode);
}
