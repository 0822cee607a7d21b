/*
 * Wraps a TT SDK full-screen video for one unit. loadAd requests an ad with this object as the
 * load listener, and onFullScreenVideoAdLoad stores it, reports load success and wires its
 * playback callbacks. show plays the ad once, and only while the activity is not destroyed.
 * Closing the video starts the next load, and a show with nothing loaded starts one as well. Load
 * errors reach the optional AdListener through onAdLoadFailed.
 */
package com.bravidor.speedtestmaster.ad.tt;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bravidor.speedtestmaster.ad.AdStatus;
import com.bravidor.speedtestmaster.ad.AdController;
import com.bravidor.speedtestmaster.ad.listener.AdListener;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.utils.DensityUtil;

public class TtFullScreenVideoAd extends AdController implements TTAdNative.FullScreenVideoAdListener {
    private static String TAG = "TTFullScreenVideoNativeAd";
    private TTAdNative ttAdNative;
    private Activity activity;
    private String unitId;
    private Bundle extras;
    private TTFullScreenVideoAd ttAd;
    private AdListener listener;

    public TtFullScreenVideoAd(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
        extras = new Bundle();
        extras.putString("unit_id", unitId);
        ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
    }

    private boolean isActivityAlive() {
        if (activity != null) {
            // Only isDestroyed is checked, so a finishing but not yet destroyed activity still
            // counts as alive.
            return !activity.isDestroyed();
        }
        return false;
    }

    private void loadAd() {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(unitId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(DensityUtil.getExactScreenWidth(activity), DensityUtil.getExactScreenHeight(activity))
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        ttAdNative.loadFullScreenVideoAd(adSlot, this);
    }

    @Override
    public boolean isLoaded() {
        // True as soon as the ad object arrives in onFullScreenVideoAdLoad, independent of
        // onFullScreenVideoCached.
        return ttAd != null;
    }

    @Override
    public void destroy() {
        ttAd = null;
    }

    /**
     * This only starts a load. The ad is shown later by show().
     */
    @Override
    public void requestAd() {
        loadAd();
    }

    @Override
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean show() {
        if (ttAd != null) {
            if (isActivityAlive()) {
                ttAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                // Dropping the reference after starting playback means each loaded ad plays once.
                ttAd = null;
                AppUtil.logAdShowEvent(unitId, true, AdStatus.SUCCESS.getCode());
                return true;
            } else {
                // With the activity gone, the ad is kept for a later show, the event is logged
                // with the success flag true and the DESTROY code, and the method returns false.
                AppUtil.logAdShowEvent(unitId, true, AdStatus.DESTROY.getCode());
            }
        } else {
            //load not completed
            loadAd();
            AppUtil.logAdShowEvent(unitId, false, AdStatus.LOAD_NOT_COMPLETED.getCode());
        }
        return false;
    }

    @Override
    @MainThread
    public void onError(int errorCode, String message) {
        Log.d(TAG, "onError");

        Bundle params = new Bundle();
        params.putString("unit_id", unitId);
        params.putInt("errorCode", errorCode);
        AppUtil.logEvent("ad_load_fail_c", params);

        // The listener learns of the failure; ttAd is left as it was.
        if (listener != null) {
            listener.onAdLoadFailed(errorCode);
        }
    }

    @Override
    @MainThread
    public void onFullScreenVideoAdLoad(com.bytedance.sdk.openadsdk.TTFullScreenVideoAd ttFullScreenVideoAd) {
        Log.d(TAG, "onFullScreenVideoAdLoad");

        ttAd = ttFullScreenVideoAd;

        // A null ad is stored as null, so isLoaded stays false and neither the log nor the
        // listener hears of it.
        if (ttAd != null) {
            AppUtil.logEvent("ad_load_success_c", extras);

            if (listener != null) {
                // onAdLoaded fires on this load callback; onFullScreenVideoCached only logs.
                listener.onAdLoaded();
            }
            ttAd.setFullScreenVideoAdInteractionListener(new com.bytedance.sdk.openadsdk.TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    AppUtil.logEvent("ad_impression_c", extras);
                }

                @Override
                public void onAdVideoBarClick() {
                    AppUtil.logEvent("ad_click_c", extras);
                }

                @Override
                public void onAdClose() {
                    AppUtil.logEvent("ad_close_c", extras);

                    if (listener != null) {
                        listener.onAdClosed();
                    }

                    // The next load starts on close, so a later show can find an ad ready.
                    loadAd();
                }

                @Override
                public void onVideoComplete() {
                }

                @Override
                public void onSkippedVideo() {
                }
            });
        }
    }

    @Override
    @MainThread
    public void onFullScreenVideoCached() {
        Log.d(TAG, "onFullScreenVideoCached");
    }
}
