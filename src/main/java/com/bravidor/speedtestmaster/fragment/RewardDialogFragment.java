/*
 * Dialog that offers a rewarded video ad or a premium purchase. The rewarded ad is looked up in
 * AdManage by the unit id from resources. On view creation, if that ad is not ready, the dialog
 * asks it to prepare, disables the watch button and sets a listener that enables the button once
 * the ad is ready. Tapping watch sets a second listener that grants a reward when the ad opens and
 * shows a toast when it closes, then shows the ad and dismisses the dialog. isWaitingForReady
 * records whether the readiness listener was the last one set, so onDestroyView clears only that
 * listener.
 */
package com.bravidor.speedtestmaster.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.ad.ADShowStatus;
import com.bravidor.speedtestmaster.ad.AdManage;
import com.bravidor.speedtestmaster.ad.interfaces.IAdEventListener;
import com.bravidor.speedtestmaster.ad.interfaces.IBaseAd;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.StatelessDialogFragment;
import com.bravidor.speedtestmaster.base.reward.RewardManager;
import com.bravidor.speedtestmaster.premium.PremiumActivity;
import com.bravidor.speedtestmaster.premium.PremiumSource;
import com.bravidor.speedtestmaster.utils.LogUtil;

import me.grantland.widget.AutofitTextView;

public class RewardDialogFragment extends StatelessDialogFragment implements View.OnClickListener {
    private static final String TAG = "RewardDialogFragment";
    private TextView watchVideo;
    private AutofitTextView premium;
    private ImageView close;
    /**
     * Set in onAdOpened, so the toast in onAdClosed appears only for an ad that actually opened.
     */
    private boolean isRewarded = false;
    /**
     * True only while the listener set by waitForRewardReady is the last one this dialog gave the
     * ad.
     */
    private boolean isWaitingForReady = false;

    public RewardDialogFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_reward_alert, container,
                false);
        watchVideo = view.findViewById(R.id.watch_video);
        premium = view.findViewById(R.id.btn_premium);
        watchVideo.setOnClickListener(this);
        watchVideo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        premium.setOnClickListener(this);
        close = view.findViewById(R.id.iv_close);
        close.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.d(TAG, "onViewCreated");
        Bundle bundle = new Bundle();
        // isRewardReady also calls prepare() on an ad that exists but is not ready, so loading
        // begins as the dialog opens.
        if (!isRewardReady()) {
            bundle.putBoolean("rewardReady", false);
            AppUtil.logEvent("rewardedad_alert_show", bundle);
            watchVideo.setEnabled(false);
            updateWatchVideoText(getString(R.string.prepare_rewards));
            // If no ad exists for the id, no listener is set, and the button stays disabled with
            // the preparing text.
            waitForRewardReady();
        } else {
            bundle.putBoolean("rewardReady", true);
            AppUtil.logEvent("rewardedad_alert_show", bundle);
            watchVideo.setEnabled(true);
            updateWatchVideoText(getString(R.string.watch_now));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        IBaseAd ad = AdManage.getInstance().getAD(getAdId());
        // The ads check their listener for null, so this drops the one that holds this dialog.
        if (isWaitingForReady && ad != null) {
            ad.adEventListener(null);
        }
        // Cleared after each destroy, so a later destroy does not clear a listener set by someone
        // else.
        isWaitingForReady = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.watch_video:
                // The reward listener is set before show() so the open and close events reach it;
                // it uses the application context for its toast, so it still works after
                // dismiss().
                waitForReward();
                watchVideo();
                dismiss();
                break;
            case R.id.btn_premium:
                // Opening premium leaves the dialog showing.
                PremiumActivity.start(getContext(), PremiumSource.REWARD_DIALOG.getValue());
                break;
            case R.id.iv_close:
                AppUtil.logEvent("rewardedad_alert_click_close");
                dismissAllowingStateLoss();
                break;
        }
    }

    private String getAdId() {
        // Fragment.getString needs the fragment to be attached, so every ad lookup here does too.
        return getString(R.string.rewarded_ad_unit_id);
    }

    /**
     * Returns false without calling prepare when AdManage has no ad for this id.
     */
    private boolean isRewardReady() {
        IBaseAd ad = AdManage.getInstance().getAD(getAdId());
        if (ad != null) {
            if (ad.isReady()) {
                return true;
            } else {
                ad.prepare();
                return false;
            }
        }
        return false;
    }

    private void watchVideo() {
        AppUtil.logEvent("rewardedad_alert_click_watch");
        IBaseAd ad = AdManage.getInstance().getAD(getAdId());
        if (ad != null) {
            ad.show();
        } else {
            // With no ad to show, only a failed-show event is logged, with LOAD_NOT_COMPLETED as
            // its status.
            AppUtil.logAdShowEvent(getAdId(), false, ADShowStatus.LOAD_NOT_COMPLETED.getValue());
        }
    }

    private void waitForReward() {
        IBaseAd ad = AdManage.getInstance().getAD(getAdId());
        if (ad != null) {
            // Cleared so onDestroyView does not remove this reward listener, which must outlive
            // the dialog.
            isWaitingForReady = false;
            ad.adEventListener(new IAdEventListener() {

                @Override
                public void onAdReady() {
                    LogUtil.d(TAG, "onAdReady");
                }

                @Override
                public void onAdOpened() {
                    LogUtil.d(TAG, "onAdOpened");
                    // The reward is granted when the ad opens, not when it closes.
                    isRewarded = true;
                    RewardManager.getInstance().addReward();
                    AppUtil.logEvent("rewardedad_alert_rewarded");
                }

                @Override
                public void onAdClosed() {
                    LogUtil.d(TAG, "onAdClosed");
                    if (isRewarded) {
                        // The toast text is the `alert_test_count_added` string formatted with the
                        // current reward count.
                        String msg = String.format(SpeedTestApplication.getInstance().getResources().getString(R.string.alert_test_count_added),
                                AppUtil.getRewardCount());
                        Toast.makeText(SpeedTestApplication.getInstance(), msg, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onAdImpression() {
                    LogUtil.d(TAG, "onAdImpression");
                    AppUtil.logEvent("rewardedad_alert_watch_imp");
                }
            });
        }
    }

    private void waitForRewardReady() {
        IBaseAd ad = AdManage.getInstance().getAD(getAdId());
        if (ad != null) {
            isWaitingForReady = true;
            ad.adEventListener(new IAdEventListener() {

                @Override
                public void onAdReady() {
                    watchVideo.setEnabled(true);
                    // The ad can become ready after the fragment is detached; the context check
                    // keeps getString from running then.
                    if (getContext() != null) {
                        updateWatchVideoText(getString(R.string.watch_now));
                    }
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdImpression() {

                }
            });
        }
    }

    private void updateWatchVideoText(String prefix) {
        // Button text is the given prefix followed by `add_3_times` formatted with the current
        // reward count.
        String str = prefix + String.format(getString(R.string.add_3_times),
                AppUtil.getRewardCount());
        watchVideo.setText(str);
    }
}
