/*
 * Wraps an interstitial ad around one SDK instance, which is created in the constructor and
 * rebuilt by createAD(). isLoaded, isLoading and loadingTime track the load: preloadAD() requests
 * an ad, onADReceive marks it ready, show() uses it up, and onADClosed starts the next load. While
 * status equals ADStatus.UNKNOWN no load starts, and leaving that status rebuilds the instance.
 * Callbacks are forwarded to the IAdEventListener and logged to Firebase Analytics with the unit
 * id bundle.
 */
package com.bravidor.speedtestmaster.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.bravidor.speedtestmaster.ad.interfaces.IAdEventListener;
import com.bravidor.speedtestmaster.ad.interfaces.IBaseAd;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.utils.LogUtil;

public class GDTUnifiedInterstitialAd implements IBaseAd {

    private Activity mContext;
    private String mAdId;
    private UnifiedInterstitialAD interstitialAD;
    private boolean isLoaded = false;
    private boolean isLoading = false;
    /**
     * This is the start time of the current request; preloadAD treats a request older than 30000
     * ms as abandoned.
     */
    private long loadingTime;

    private FirebaseAnalytics mFirebaseAnalytics;
    private Bundle mBundle;
    private IAdEventListener adEventListener;
    private int status;

    private static final String TAG = GDTUnifiedInterstitialAd.class.getSimpleName();

    public GDTUnifiedInterstitialAd(Activity context, String adId) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mBundle = new Bundle();
        mBundle.putString("unit_id", adId);

        mContext = context;
        mAdId = adId;

        // The instance is built here, but nothing is requested until prepare() or show() calls
        // preloadAD().
        createAD(context, adId);
    }

    private void createAD(Activity context, String adId) {
        // Any previous instance is closed and destroyed before it is replaced. Both flags are then
        // reset so preloadAD() will request again.
        if (interstitialAD != null) {
            interstitialAD.close();
            interstitialAD.destroy();
        }
        isLoaded = false;
        isLoading = false;


        interstitialAD = new UnifiedInterstitialAD(context, ADConstants.GDT_APPID, adId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // Both flags change together, so a received ad is never also counted as loading.
                isLoaded = true;
                isLoading = false;

                mFirebaseAnalytics.logEvent("ad_load_success_c", mBundle);

                if (adEventListener != null) {
                    adEventListener.onAdReady();
                }

                LogUtil.d(TAG, "onADReceive");

            }

            @Override
            public void onNoAD(AdError adError) {
                // Only isLoading is cleared, so the next preloadAD() call retries at once instead
                // of waiting for the 30-second timeout.
                isLoading = false;

                Bundle bundle = new Bundle();
                bundle.putString("unit_id", mBundle.getString("unit_id"));
                bundle.putInt("errorCode", adError.getErrorCode());
                mFirebaseAnalytics.logEvent("ad_load_fail_c", bundle);

                LogUtil.d(TAG, String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s", adError.getErrorCode(),
                        adError.getErrorMsg()));
            }

            @Override
            public void onADOpened() {
                LogUtil.d(TAG, "onADOpened");

                if (adEventListener != null) {
                    adEventListener.onAdOpened();
                }
            }

            @Override
            public void onADExposure() {
                LogUtil.d(TAG, "onADExposure");

                mFirebaseAnalytics.logEvent("ad_impression_c", mBundle);
            }

            @Override
            public void onADClicked() {
                LogUtil.d(TAG, "onADClicked");

                mFirebaseAnalytics.logEvent("ad_click_c", mBundle);
            }

            @Override
            public void onADLeftApplication() {
                LogUtil.d(TAG, "onADLeftApplication");

            }

            @Override
            public void onADClosed() {
                LogUtil.d(TAG, "onADClosed");

                mFirebaseAnalytics.logEvent("ad_close_c", mBundle);

                if (adEventListener != null) {
                    adEventListener.onAdClosed();
                }

                // Loading the next ad after a close lets the following show() succeed without
                // another request.
                preloadAD();
            }

        });
    }

    @Override
    public void prepare() {
        preloadAD();
    }

    @Override
    public boolean isReady() {
        // Unlike the native ad, a loaded interstitial has no expiry here.
        return isLoaded;
    }

    @Override
    public boolean show() {
        String adsId = mBundle.getString("unit_id");
        if (isLoaded) {
            // The flag is cleared before showing so the same ad cannot be shown twice; the next
            // load starts from onADClosed.
            isLoaded = false;

            if (interstitialAD != null) {
                interstitialAD.show();
            }
            AppUtil.logAdShowEvent(adsId, true, ADShowStatus.SUCCESS.getValue());
            return true;
        } else {
            AppUtil.logAdShowEvent(adsId, false, ADShowStatus.LOAD_NOT_COMPLETED.getValue());
            LogUtil.d(TAG, "Interstitial AD did not load");

            // A show() that fails also starts a load, so a later call can succeed.
            preloadAD();
            return false;
        }
    }

    @Override
    public void setStatus(int status) {

        // The ad is rebuilt only on the change from UNKNOWN to another value. Repeated known
        // values keep the current instance.
        if (status != ADStatus.UNKNOWN && this.status == ADStatus.UNKNOWN) {
            // 只有从暂停状态恢复时才重新创建广告
            createAD(mContext, mAdId);
        }
        // The assignment comes after the check so that the comparison sees the previous status.
        this.status = status;
    }

    @Override
    public boolean show(ViewGroup parent, int layoutId) {
        throw new Error("using show()");
    }

    @Override
    public void destroy() {
        // After destroy(), only createAD(), reached through setStatus leaving UNKNOWN, builds a
        // new instance; the null checks in show() and preloadAD() keep calls from throwing in the
        // meantime.
        if (interstitialAD != null) {
            interstitialAD.close();
            interstitialAD.destroy();
            interstitialAD = null;
        }
    }

    @Override
    public void adEventListener(IAdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    private void preloadAD() {
        if (status == ADStatus.UNKNOWN) {
            // 暂停状态
            return;
        }
        // A request pending for 30000 ms or more is dropped; for example, one started at time 0 is
        // cleared at 30000 and a new one is issued.
        if (isLoading && (System.currentTimeMillis() - loadingTime) >= 30000) {
            isLoading = false;
        }
        // At most one request is outstanding, and none is made while an unused ad is held.
        if (!isLoading && !isLoaded) {
            isLoading = true;
            loadingTime = System.currentTimeMillis();

            if (interstitialAD != null) {
                interstitialAD.loadAD();
            }

            mFirebaseAnalytics.logEvent("ad_load_c", mBundle);
        }
    }
}
