/*
 * Keeps one process-wide registry of ads keyed by storage name, builds missing ads through
 * AdFactory, and pushes a shared status to all of them. Callers get the registry with getInstance
 * and must call buildAD before getAD can return anything for a key. It also records when an
 * interstitial was last shown, so callers can keep interstitials at least 30 seconds apart.
 */
package com.bravidor.speedtestmaster.ad;

import android.app.Activity;

import com.bravidor.speedtestmaster.ad.interfaces.IBaseAd;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AdManage {

    private static String TAG = AdManage.class.getSimpleName();
    /**
     * Double-checked locking relies on volatile so other threads never see a half-built instance.
     */
    private static volatile AdManage instance;

    private AdFactory factory;
    private HashMap<String, IBaseAd> dict;
    private int status;
    private volatile long lastInterstitialShowTime;

    private AdManage() {
        factory = new AdFactory();
        dict = new HashMap<>();
        status = ADStatus.PA;
    }

    public static AdManage getInstance() {
        if (instance == null) {
            synchronized (AdManage.class) {
                if (instance == null) {
                    instance = new AdManage();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the cached ad for adStorage if there is one; otherwise builds one, gives it the
     * current status and caches it. A null from the factory is not cached, so the next call tries
     * again.
     */
    public IBaseAd buildAD(Activity context, int type, String adStorage) {
        if (!dict.containsKey(adStorage)) {
            IBaseAd ad = factory.buildAD(context, type, adStorage);
            if (ad != null) {
                ad.setStatus(status);
                dict.put(adStorage, ad);
            }
            return ad;
        } else {
            return dict.get(adStorage);
        }
    }

    public IBaseAd getAD(String adStorage) {
        LogUtil.d(TAG, adStorage);
        return dict.get(adStorage);
    }

    public void removeAD(String adStorage) {
        if (dict.containsKey(adStorage)) {
            dict.remove(adStorage);
        }
    }

    public void clear() {
        if (dict != null) {
            dict.clear();
        }
    }

    public void setStatus(int status) {
        this.status = status;

        for (IBaseAd ad : dict.values()) {
            ad.setStatus(status);
        }
    }

    /**
     * The conversion truncates: 30,999 ms gives 30 and returns false, while 31,000 ms gives 31 and
     * returns true. Before any show the stored time is 0, so this returns true.
     */
    public boolean interstitialShouldShow() {
        long duration = System.currentTimeMillis() - lastInterstitialShowTime;
        return TimeUnit.SECONDS.convert(duration, TimeUnit.MILLISECONDS) > 30;
    }

    public void interstitialShown() {
        lastInterstitialShowTime = System.currentTimeMillis();
    }
}
