package com.bravidor.speedtestmaster.ad;

import android.app.Activity;

import com.bravidor.speedtestmaster.ad.interfaces.IBaseAd;

/**
 * Builds the GDT ad for an ADType; the storage key is the ad's unit id. Types without a GDT ad
 * give null.
 */
public class AdFactory {

    public IBaseAd buildAD(Activity context, @ADType.ADTypeDef int type, String adStorage) {
        switch (type) {
            case ADType.INTERSTITIAL:
                return new GDTUnifiedInterstitialAd(context, adStorage);
            case ADType.NATIVE:
                return new GDTNativeAd(context, adStorage);
            case ADType.SPLASH:
                return new GDTSplashAd(context, adStorage);
            default:
                return null;
        }
    }
}
