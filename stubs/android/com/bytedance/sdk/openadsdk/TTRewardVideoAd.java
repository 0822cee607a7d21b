// Stand-in for Pangle's TTRewardVideoAd: only made when a test turns fill on; "plays" at once and grants the slot's reward.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {
    private final AdSlot slot;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /** There is no video: the ad shows, completes, grants the reward and closes, in that order. */
    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener current = listener;
        if (current == null) {
            return;
        }
        mainHandler.post(() -> {
            current.onAdShow();
            current.onVideoComplete();
            current.onRewardVerify(true, slot.rewardAmount, slot.rewardName, 0, "");
            current.onAdClose();
        });
    }
}
