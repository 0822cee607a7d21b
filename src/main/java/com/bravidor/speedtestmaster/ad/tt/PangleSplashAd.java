/*
 * Wraps a Pangle (TTAdSdk) splash ad behind the app's AdController contract. requestAd asks the
 * SDK for an ad sized to the full screen, and the SDK answers through onSplashAdLoad, onError or
 * onTimeout. Those callbacks store the ad and forward the outcome to the AdListener set by
 * setAdListener, so the listener has to be set before requestAd. showWithView puts the ad's view
 * into a container and registers this object for the ad's show and click callbacks, which log
 * analytics events. The stored ad is the only loaded state, and showing it uses it up.
 */
package com.bravidor.speedtestmaster.ad.tt;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.bravidor.speedtestmaster.ad.AdController;
import com.bravidor.speedtestmaster.ad.AdStatus;
import com.bravidor.speedtestmaster.ad.listener.AdListener;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.utils.DensityUtil;

public class PangleSplashAd extends AdController implements TTAdNative.SplashAdListener, TTSplashAd.AdInteractionListener {

    /**
     * Tag for Log.d in the SDK callbacks.
     */
    private static String logTag = "PangleSplashAd";
    private Activity activity;
    private TTAdNative adNative;
    private String unitId;
    /**
     * Built once with the unit id and reused for the click and impression events; onError builds
     * its own bundle because it also carries the error code.
     */
    private Bundle logBundle;
    /**
     * Set by onSplashAdLoad and cleared by destroy and by showWithView, so isLoaded is true only
     * between a load and the next show.
     */
    private TTSplashAd splashAd;
    private AdListener callback;

    public PangleSplashAd(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
        this.logBundle = new Bundle();
        this.logBundle.putString("unit_id", unitId);
        adNative = TTAdSdk.getAdManager().createAdNative(this.activity);
    }

    @Override
    public boolean isLoaded() {
        return splashAd != null;
    }

    @Override
    public void destroy() {
        splashAd = null;
    }

    /**
     * This starts a load; the result arrives in onSplashAdLoad or onError.
     */
    @Override
    public void requestAd() {
        // The accepted image size is the exact screen width and height, so the returned splash
        // fills the whole screen.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(unitId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(DensityUtil.getExactScreenWidth(activity),
                        DensityUtil.getExactScreenHeight(activity))
                .build();
        // Passing this as the SplashAdListener makes onTimeout a third possible outcome, reported
        // as a load failure.
        this.adNative.loadSplashAd(adSlot, this);
    }

    @Override
    public void setAdListener(AdListener callback) {
        this.callback = callback;
    }

    @Override
    public boolean showWithView(ViewGroup adContainer, int layoutResId, View closeView) {
        if (splashAd != null) {
            View splashView = splashAd.getSplashView();
            // Clearing the container first keeps a single ad view in it even when showWithView is
            // called on a container that already holds views.
            adContainer.removeAllViews();
            //把SplashView添加到ViewGroup中
            adContainer.addView(splashView);
            //设置不开启开屏广告倒计时功能
            splashAd.setNotAllowSdkCountdown();
            // After this, onAdShow, onAdClicked, onAdSkip and onAdTimeOver of this object receive
            // the events of the displayed ad.
            splashAd.setSplashInteractionListener(this);
        }
        // Dropping the reference makes isLoaded false, so each loaded ad is shown at most once and
        // a new requestAd is needed for the next one.
        splashAd = null;
        AppUtil.logAdShowEvent(unitId, true, AdStatus.SUCCESS.getCode());
        return true;
    }

    @Override
    public void onAdClicked(View view, int type) {
        Log.d(logTag, "onAdClicked");
        AppUtil.logEvent("ad_click_c", logBundle);
        if (callback != null) {
            callback.onAdRewarded();
        }
    }

    @Override
    public void onAdShow(View view, int type) {
        Log.d(logTag, "onAdShow");
        // Impression event, sent with the shared unit-id bundle.
        AppUtil.logEvent("ad_impression_c", logBundle);
    }

    @Override
    public void onAdSkip() {
    }

    @Override
    public void onAdTimeOver() {
    }

    @MainThread
    @Override
    public void onError(int eCode, String errorMsg) {
        Log.d(logTag, String.format("onError, eCode=%d, errorMsg=%s", eCode, errorMsg));
        Bundle bundle = new Bundle();
        bundle.putString("unit_id", unitId);
        bundle.putInt("errorCode", eCode);
        AppUtil.logEvent("ad_load_fail_c", bundle);
        if (callback != null) {
            callback.onAdLoadFailed(eCode);
        }
    }

    @MainThread
    @Override
    public void onTimeout() {
        // A timeout reaches the listener as the generic LOAD_FAILED code and sends no analytics
        // event, unlike onError.
        if (callback != null) {
            callback.onAdLoadFailed(AdStatus.LOAD_FAILED.getCode());
        }
    }

    @MainThread
    @Override
    public void onSplashAdLoad(TTSplashAd ad) {
        // The ad is stored before the listener hears onAdLoaded, so a listener that checks
        // isLoaded or calls showWithView right away finds it.
        this.splashAd = ad;
        if (callback != null) {
            callback.onAdLoaded();
        }
    }
}
