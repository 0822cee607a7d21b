// Stand-in for the GDT ad SDK's interstitial callbacks (com.qq.e.ads.interstitial.AbstractInterstitialADListener).
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {
    public abstract void onNoAD(AdError error);

    public abstract void onADReceive();

    public abstract void onADClosed();

    public abstract void onADOpened();

    public abstract void onADClicked();

    public abstract void onADExposure();
}
