/*
 * Wraps a GDT interstitial ad and tracks its load state in two flags shared by the SDK listener
 * and the public methods. prepare starts a load unless one is already running, an ad is already
 * loaded, or the status is UNKNOWN. The listener marks the ad loaded and notifies the event
 * listener, and show then uses up the loaded ad. Load, success, failure, click, impression and
 * close events are logged to Firebase with the unit ID.
 */
package com.bravidor.speedtestmaster.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;
import com.bravidor.speedtestmaster.ad.interfaces.IAdEventListener;
import com.bravidor.speedtestmaster.ad.interfaces.IBaseAd;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.utils.LogUtil;

public class GDTInterstitialAd implements IBaseAd {
    private static final String TAG = "GDTInterstitialAd";
    private InterstitialAD mInterstitialAd;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Bundle mBundle;
    private Activity mContext;
    private String mAdId;
    private IAdEventListener adEventListener;
    private boolean isLoaded = false;
    private boolean isLoading = false;
    /**
     * Time the current load started; lets preloadAD give up on a load that has run 30 seconds or
     * more without a callback.
     */
    private long loadingTime;
    /**
     * Starts at 0, which is ADStatus.PA, so a new ad can load before any setStatus call.
     */
    private int status;

    public GDTInterstitialAd(Activity context, String adId) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mBundle = new Bundle();
        mBundle.putString("unit_id", adId);
        mContext = context;
        mAdId = adId;

        createAD(context, adId);
    }

    /**
     * Destroys any previous SDK object and resets both flags before attaching a new listener,
     * because a new object starts with nothing loaded.
     */
    private void createAD(Activity context, String adId) {

        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }
        isLoaded = false;
        isLoading = false;
        mInterstitialAd = new InterstitialAD(context, ADConstants.GDT_APPID, adId);
        mInterstitialAd.setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onNoAD(AdError error) {
                isLoading = false;

                // A separate bundle adds errorCode without changing mBundle, which is reused for
                // every other event.
                Bundle bundle = new Bundle();
                bundle.putString("unit_id", mBundle.getString("unit_id"));
                bundle.putInt("errorCode", error.getErrorCode());
                mFirebaseAnalytics.logEvent("ad_load_fail_c", bundle);

                LogUtil.d(TAG, String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
                        error.getErrorCode(), error.getErrorMsg()));
            }

            @Override
            public void onADReceive() {
                isLoaded = true;
                isLoading = false;

                mFirebaseAnalytics.logEvent("ad_load_success_c", mBundle);
                if (adEventListener != null) {
                    adEventListener.onAdReady();
                }
                LogUtil.d(TAG, "onADReceive");
            }

            @Override
            public void onADClosed() {
                mFirebaseAnalytics.logEvent("ad_close_c", mBundle);
                if (adEventListener != null) {
                    adEventListener.onAdClosed();
                }
            }

            @Override
            public void onADOpened() {
                if (adEventListener != null) {
                    adEventListener.onAdOpened();
                }
            }

            @Override
            public void onADClicked() {
                mFirebaseAnalytics.logEvent("ad_click_c", mBundle);
            }

            @Override
            public void onADExposure() {
                mFirebaseAnalytics.logEvent("ad_impression_c", mBundle);
            }
        });
    }

    public void prepare() {
        preloadAD();
    }

    public boolean isReady() {
        return isLoaded;
    }

    /**
     * Clears isLoaded before showing, so the same ad is never shown twice and the next prepare
     * loads a new one. When nothing is loaded it logs LOAD_NOT_COMPLETED and returns false.
     */
    public boolean show() {
        String unitId = mBundle.getString("unit_id");
        if (isLoaded) {
            isLoaded = false;
            mInterstitialAd.show();
            AppUtil.logAdShowEvent(unitId, true, ADShowStatus.SUCCESS.getValue());
            return true;
        } else {
            AppUtil.logAdShowEvent(unitId, false, ADShowStatus.LOAD_NOT_COMPLETED.getValue());
            LogUtil.d(TAG, "Interstitial AD did not load");
            return false;
        }
    }

    public boolean show(ViewGroup parent, int layoutId) {
        // Interstitials take no container; callers must use show() instead.
        throw new Error("using show()");
    }

    public void adEventListener(IAdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    public void destroy() {
    }

    /**
     * Rebuilds the SDK object only when the status changes from UNKNOWN to a known value, for
     * example from -1 to 0, because loads were skipped while it was UNKNOWN.
     */
    public void setStatus(int status) {
        if (status != ADStatus.UNKNOWN && this.status == ADStatus.UNKNOWN) {
            createAD(mContext, mAdId);
        }
        this.status = status;
    }

    private void preloadAD() {
        if (status == ADStatus.UNKNOWN) {
            return;
        }

        // Example: a load started at t=0 that has had no callback is abandoned at t=30,000 ms,
        // which lets a new load begin.
        if (isLoading && System.currentTimeMillis() - loadingTime >= 30000) {
            isLoading = false;
        }

        if (!isLoading && !isLoaded) {
            isLoading = true;
            loadingTime = System.currentTimeMillis();
            mInterstitialAd.loadAD();
            mFirebaseAnalytics.logEvent("ad_load_c", mBundle);
        }
    }
}
