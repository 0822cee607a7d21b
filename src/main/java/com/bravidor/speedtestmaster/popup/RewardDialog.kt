/*
 * Offers a rewarded video ad in exchange for extra free test uses. Each time the dialog starts, it
 * attaches a listener to a lazily created ad controller and sets the watch button from the ad's
 * readiness. If no ad is ready, it preloads one and enables the button when loading finishes. The
 * rewardGranted flag is reset on each watch click and set by the reward callback. When the ad
 * closes, the flag decides whether a toast is shown, and then the dialog dismisses itself.
 */
package com.bravidor.speedtestmaster.popup

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bravidor.speedtestmaster.R
import com.bravidor.speedtestmaster.ad.AdScene
import com.bravidor.speedtestmaster.ad.listener.AdListener
import com.bravidor.speedtestmaster.ad.controller.AdControllerImpl
import com.bravidor.speedtestmaster.base.AppUtil
import com.bravidor.speedtestmaster.base.reward.RewardManager
import com.bravidor.speedtestmaster.utils.LogUtil

class RewardDialog(val activity: Activity) : Dialog(activity, R.style.FullScreenDialogTheme),
    View.OnClickListener {

    /**
     * The controller is built only on first use, through getRewardAd.
     */
    private val adLazy = lazy { AdControllerImpl(activity) }

    /**
     * Records whether the current viewing earned a reward, so closing an ad early shows no toast.
     */
    private var rewardGranted = false

    private var watchVideoView: TextView

    init {
        setContentView(R.layout.dialog_reward)

        watchVideoView = findViewById(R.id.watch_video)
        val close: ImageView = findViewById(R.id.iv_close)
        watchVideoView.setOnClickListener(this)
        close.setOnClickListener(this)
    }

    /**
     * The listener is attached before the readiness check, so a preload started below reports back
     * to it.
     */
    private fun updateRewardState() {
        getRewardAd().setAdListener(AdScene.REWARD, object : AdListener() {
            override fun onAdLoadFailed(errorCode: Int) {
                LogUtil.d(TAG, "onAdFailedToLoad.errorCode: $errorCode")
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                watchVideoView.isEnabled = true
                setWatchText(activity.getString(R.string.watch_now))
            }

            override fun onAdShown() {
                LogUtil.d(TAG, "onAdImpression")
                AppUtil.logEvent("rewardedad_alert_watch_imp")
            }

            // The reward is stored via RewardManager at this point, independent of whether the ad
            // is later closed normally.
            override fun onAdRewarded() {
                LogUtil.d(TAG, "onAdOpened")
                rewardGranted = true
                RewardManager.getInstance().addReward()
                AppUtil.logEvent("rewardedad_alert_rewarded")
            }

            // Closing the ad always ends the dialog, whether or not a reward was granted.
            override fun onAdClosed() {
                LogUtil.d(TAG, "onAdClosed")
                if (rewardGranted) {
                    showAddedToast()
                }
                dismiss()
            }
        })

        if (getRewardAd().isAdReady(AdScene.REWARD)) {
            AppUtil.logEvent("rewardedad_alert_show", Bundle().apply {
                putBoolean("rewardReady", true)
            })
            watchVideoView.isEnabled = true
            setWatchText(activity.getString(R.string.watch_now))
        } else {
            AppUtil.logEvent("rewardedad_alert_show", Bundle().apply {
                putBoolean("rewardReady", false)
            })
            // The button stays disabled until onAdLoaded enables it with the ready text.
            watchVideoView.isEnabled = false
            setWatchText(activity.getString(R.string.prepare_rewards))
            getRewardAd().preloadAd(AdScene.REWARD)
        }
    }

    private fun getRewardAd() = adLazy.value

    fun showAddedToast() {
        // Uses the same reward count as the button label, so the toast matches the promised
        // number.
        val toastString = String.format(activity.getString(R.string.alert_test_count_added), AppUtil.getRewardCount())
        Toast.makeText(activity, toastString, Toast.LENGTH_LONG).show()
    }

    fun setWatchText(text: String) {
        val addFreeUsage = String.format(
            activity.getString(R.string.add_3_times),
            AppUtil.getRewardCount()
        )
        // The status text is followed by the formatted reward-count phrase, for example the ready
        // text plus the count from AppUtil.
        watchVideoView.text = "$text$addFreeUsage"
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.watch_video -> {
                AppUtil.logEvent("rewardedad_alert_click_watch")
                // Cleared before showing so a previous viewing's reward cannot trigger the toast.
                this.rewardGranted = false
                getRewardAd().showAd(AdScene.REWARD, null)
            }

            R.id.iv_close -> {
                AppUtil.logEvent("rewardedad_alert_click_close")
                dismiss()
            }
        }
    }

    /**
     * Rebinding here refreshes the button each time the dialog is shown again.
     */
    override fun onStart() {
        super.onStart()
        updateRewardState()
    }

    companion object {
        private const val TAG = "RewardDialog"
    }
}
