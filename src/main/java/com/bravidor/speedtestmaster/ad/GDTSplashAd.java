/*
 * Shows a splash ad by constructing the SDK splash object in show(), with this instance passed as
 * its own listener. The SDK callbacks then forward close, failure and click to the registered
 * ISplashAdEventListener and log impression, click and failure events to Firebase Analytics.
 * Nothing is preloaded, prepare() and destroy() do nothing, and isReady() always answers true.
 */
package com.bravidor.speedtestmaster.ad;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.bravidor.speedtestmaster.ad.interfaces.IAdEventListener;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.splash.ISplashAd;
import com.bravidor.speedtestmaster.base.splash.ISplashAdEventListener;

public class GDTSplashAd implements ISplashAd, SplashADListener {

    private Activity mContext;
    private SplashAD splashAD;

    private FirebaseAnalytics mFirebaseAnalytics;
    private Bundle mBundle;
    private String mAdId;
    private ISplashAdEventListener splashAdEventListener;
    private int status;

    private static String TAG = GDTSplashAd.class.getSimpleName();

    public GDTSplashAd(Activity context, String adId) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mBundle = new Bundle();
        mBundle.putString("unit_id", adId);

        mContext = context;
        mAdId = adId;
    }

    @Override
    public void prepare() {
    }

    @Override
    public boolean show() {
        // Only the three-argument show() is supported; this and the two-argument form throw.
        throw new Error("using show(ViewGroup parent, int layoutId, View rootContainer)");
    }

    @Override
    public boolean show(ViewGroup parent, int layoutId) {
        throw new Error("using show(ViewGroup parent, int layoutId, View rootContainer)");
    }

    @Override
    public boolean show(ViewGroup container, int layoutId, View skipView) {
        // The skipView is passed to the SDK only when it is given; otherwise the shorter
        // constructor is used.
        if (skipView != null) {
            splashAD = new SplashAD(mContext, container, skipView, ADConstants.GDT_APPID, mAdId, this, 0);
        } else {
            splashAD = new SplashAD(mContext, container, ADConstants.GDT_APPID, mAdId, this, 0);
        }

        // The success event and the true result come right after construction, before any callback
        // reports whether the ad was shown or failed.
        AppUtil.logAdShowEvent(mBundle.getString("unit_id"), true, ADShowStatus.SUCCESS.getValue());

        return true;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void adEventListener(IAdEventListener adEventListener) {
        // The listener must be an ISplashAdEventListener, or the cast throws ClassCastException.
        splashAdEventListener = (ISplashAdEventListener) adEventListener;
    }

    @Override
    public boolean isReady() {
        // Nothing is loaded ahead of show(), so there is never a state that is not ready.
        return true;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void onADDismissed() {
        Log.i(TAG, "onADDismissed");

        // Each forward checks for null because a listener may never have been set.
        if (splashAdEventListener != null) {
            splashAdEventListener.onAdClosed();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i(TAG, String.format("onNoAD, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));

        // A fresh bundle keeps errorCode out of mBundle, which later events share.
        Bundle bundle = new Bundle();
        bundle.putString("unit_id", mAdId);
        bundle.putInt("errorCode", adError.getErrorCode());
        mFirebaseAnalytics.logEvent("ad_load_fail_c", bundle);

        if (splashAdEventListener != null) {
            splashAdEventListener.onAdFailed();
        }
    }

    /**
     * 开屏广告成功展示
     */
    @Override
    public void onADPresent() {
        Log.i(TAG, "onADPresent");

    }

    /**
     * 广告被点击回调
     */
    @Override
    public void onADClicked() {
        Log.i(TAG, "onADClicked");

        // A click is reported to the listener as onAdOpened.
        mFirebaseAnalytics.logEvent("ad_click_c", mBundle);

        if (splashAdEventListener != null) {
            splashAdEventListener.onAdOpened();
        }
    }

    /**
     * 开屏广告倒计时回调
     */
    @Override
    public void onADTick(long millisUntilFinished) {
        // The remaining time is rounded to whole seconds, so 2600 ms is logged as 3s.
        Log.i(TAG, "onADTick:" + Math.round(millisUntilFinished / 1000f) + "s");

    }

    /**
     * 广告被展示回调
     */
    @Override
    public void onADExposure() {
        Log.i(TAG, "onADExposure");

        mFirebaseAnalytics.logEvent("ad_impression_c", mBundle);
    }

}
