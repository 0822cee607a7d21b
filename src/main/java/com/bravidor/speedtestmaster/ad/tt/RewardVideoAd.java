/*
 * Wraps a TT SDK rewarded video for one unit. requestAd starts a load with this object as the load
 * listener, onRewardVideoAdLoad keeps the ad and wires its playback callbacks, and show plays it
 * once and drops the reference. Events go straight to Firebase Analytics and to an optional
 * AdListener set through setAdListener. A completed video starts the next load, and so does a show
 * with nothing loaded.
 */
package com.bravidor.speedtestmaster.ad.tt;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bravidor.speedtestmaster.ad.AdStatus;
import com.bravidor.speedtestmaster.ad.AdController;
import com.bravidor.speedtestmaster.ad.listener.AdListener;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.utils.DensityUtil;

public class RewardVideoAd extends AdController implements TTAdNative.RewardVideoAdListener {
    private static String TAG = "TTRewardVideoAdDecoration";

    private Activity activity;
    private String unitId;
    private TTAdNative ttAdNative;
    private Bundle extras;
    private FirebaseAnalytics analytics;
    private TTRewardVideoAd rewardAd;
    /**
     * One listener at a time; setAdListener replaces it, and every call site checks it for null.
     */
    private AdListener listener;

    public RewardVideoAd(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;

        extras = new Bundle();
        extras.putString("unit_id", unitId);
        ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        analytics = FirebaseAnalytics.getInstance(activity);
    }

    @Override
    public boolean isLoaded() {
        // True as soon as the ad object arrives in onRewardVideoAdLoad, before onRewardVideoCached
        // reports success.
        return rewardAd != null;
    }

    @Override
    public void destroy() {
        // Only the reference is dropped; a load already in flight can still set rewardAd
        // afterwards.
        rewardAd = null;
    }

    @Override
    public void requestAd() {
        // A fresh slot is built for each request, using the full screen size, a reward of 1 named
        // "test_times" and vertical playback.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(unitId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(DensityUtil.getExactScreenWidth(activity), DensityUtil.getExactScreenHeight(activity))
                .setRewardName("test_times") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setUserID("default_user")//用户id
                .setOrientation(TTAdConstant.VERTICAL)//期望视频的播放方向
                .build();
        // Nothing here tracks an in-flight load, so each call starts another one.
        ttAdNative.loadRewardVideoAd(adSlot, this);
        analytics.logEvent("ad_load_c", extras);
    }

    @Override
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean show() {
        // The unit id is read back from extras, where the constructor stored the same value as the
        // field.
        String unitId = extras.getString("unit_id");
        if (rewardAd != null) {
            rewardAd.showRewardVideoAd(activity);
            // Dropping the reference right after starting playback keeps the ad from being shown
            // twice, and isLoaded stays false until the next load arrives.
            rewardAd = null;
            AppUtil.logAdShowEvent(unitId, true, AdStatus.SUCCESS.getCode());
        } else {
            //open incentive video failed
            AppUtil.logAdShowEvent(unitId, false, AdStatus.LOAD_FAILED.getCode());
            Log.d(TAG, "show: is not ready");
            // A miss starts a new load and tells the caller false.
            requestAd();
            return false;
        }
        return true;
    }

    @Override
    public void onError(int code, String message) {
        // A load error is only logged: rewardAd is unchanged and the listener's onAdLoadFailed is
        // not called.
        Log.d(TAG, "onError.i: " + code + " s: " + message);
    }

    @Override
    public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
        // A newly loaded ad replaces any earlier unshown one.
        this.rewardAd = ad;

        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                Log.d(TAG, "onAdShow");
                analytics.logEvent("ad_impression_c", extras);

                if (listener != null) {
                    listener.onAdShown();
                }
            }

            @Override
            public void onAdVideoBarClick() {
                Log.d(TAG, "onAdVideoBarClick: ");
            }

            @Override
            public void onAdClose() {
                Log.d(TAG, "onAdClose");
                if (listener != null) {
                    listener.onAdClosed();
                }

                analytics.logEvent("ad_close_c", extras);
            }

            @Override
            public void onVideoComplete() {
                Log.d(TAG, "onVideoComplete");
                // The next load starts at video completion; onSkippedVideo only logs, so a skipped
                // video does not start one here.
                requestAd();
            }

            @Override
            public void onVideoError() {
                Log.d(TAG, "onVideoError: ");
                Bundle params = new Bundle();
                params.putString("unit_id", extras.getString("unit_id"));
                // A playback error is logged under the load-failure event with the unit id only,
                // and the listener is not told.
                analytics.logEvent("ad_load_fail_c", params);
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                Log.d(TAG, "onRewardVerify: ");
                // onAdRewarded fires whatever rewardVerify, rewardAmount or errorCode say.
                if (listener != null) {
                    listener.onAdRewarded();
                }
            }

            @Override
            public void onSkippedVideo() {
                Log.d(TAG, "onSkippedVideo: ");
            }
        });
        // Every download callback is a no-op.
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });
    }

    @Override
    public void onRewardVideoCached() {
        Log.d(TAG, "onRewardVideoCached: ");

        // Load success is reported here, when the video is cached, not in onRewardVideoAdLoad.
        analytics.logEvent("ad_load_success_c", extras);

        if (listener != null) {
            listener.onAdLoaded();
        }
    }
}
