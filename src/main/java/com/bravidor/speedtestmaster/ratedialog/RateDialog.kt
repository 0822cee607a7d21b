/*
 * Star-rating dialog. Picking five stars sends the user to rate the app. Fewer stars save
 * "has_rated" and open the feedback screen with the chosen rating. The close icon just dismisses.
 * One Bundle holding the source page is reused for the analytics events, and the star count is
 * added to it on a rating click. The fifth star spins while the dialog is visible.
 */
package com.bravidor.speedtestmaster.ratedialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.bravidor.speedtestmaster.R
import com.bravidor.speedtestmaster.activity.FeedbackActivity
import com.bravidor.speedtestmaster.base.AppUtil
import com.bravidor.speedtestmaster.application.SpeedTestApplication
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil
import com.bravidor.speedtestmaster.utils.SpeedTestUtils

class RateDialog(private val activity: Activity, private val source: String) : Dialog(activity, R.style.DialogTheme),
    View.OnClickListener {

    private var star5: ImageView

    // 第五颗星的旋转动画
    private lateinit var starAnimation: Animation

    /**
     * Holds "Page" from construction and gains "star" once a star is tapped, so later events carry
     * both values.
     */
    private lateinit var bundle: Bundle

    init {
        setContentView(R.layout.dialog_rate)

        val star1: ImageView = findViewById(R.id.star1)
        val star2: ImageView = findViewById(R.id.star2)
        val star3: ImageView = findViewById(R.id.star3)
        val star4: ImageView = findViewById(R.id.star4)
        star5 = findViewById(R.id.ivStar5)

        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)

        star1.setOnClickListener(this)
        star2.setOnClickListener(this)
        star3.setOnClickListener(this)
        star4.setOnClickListener(this)
        star5.setOnClickListener(this)
        // Opening from the settings tab does not update the last-shown time, so only other sources
        // count toward that timestamp.
        val isTabSetting = "TabSettings" == source

        if (!isTabSetting) {
            BaseSharedPreferencesUtil.putLong(
                "last_show_rating_dialog_time",
                System.currentTimeMillis()
            )
        }

        bundle = Bundle().apply {
            putString("Page", source)
        }
        AppUtil.logEvent("RateView_show", bundle)

        starAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_star)
        starAnimation.apply {
            // An infinite restart keeps the fifth star rotating until the animation is cancelled.
            repeatCount = Animation.INFINITE
            repeatMode = Animation.RESTART
        }
    }

    private fun submitRating(rating: Int) {
        // A rating of 5 goes to rateUs. Ratings 1 to 4 mark has_rated and pass the rating to
        // FeedbackActivity, so tapping star 3 opens feedback with 3. Either way the dialog closes.
        if (rating >= 5) {
            SpeedTestUtils.rateUs(activity)
        } else {
            SharedPreferenceUtil.saveBooleanParam(SpeedTestApplication.getInstance(), "has_rated", true)
            FeedbackActivity.start(activity, rating)
        }
        dismiss()
    }

    private fun playStarAnimation() {
        // Cancelling first makes each onStart restart the rotation from the beginning.
        starAnimation.cancel()
        star5.startAnimation(starAnimation)
    }

    override fun onClick(v: View?) {
        val star: Int = when (v?.id) {
            R.id.star1 -> {
                AppUtil.logEvent("RateView_click_1")
                1
            }
            R.id.star2 -> {
                2
            }
            R.id.star3 -> {
                3
            }
            R.id.star4 -> {
                4
            }
            R.id.ivStar5 -> {
                star5.setImageResource(R.mipmap.star_5)
                AppUtil.logEvent("RateView_click_5", bundle)
                5
            }
            R.id.iv_close -> {
                AppUtil.logEvent("RateView_close", bundle)
                dismiss()
                -1
            }
            else -> -1
        }

        // Close and unknown ids yield -1, so only a real star tap is logged and submitted.
        if (star > 0) {
            bundle.putInt("star", star)
            AppUtil.logEvent("RateView_click", bundle)

            submitRating(star)
        }
    }

    override fun onStart() {
        super.onStart()
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val metric = DisplayMetrics()
        val windowManager = activity.windowManager
        windowManager.defaultDisplay.getMetrics(metric)
        window?.setLayout((metric.widthPixels * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // Back presses and outside touches cannot close the dialog; only its buttons or onStop do.
        setCancelable(false)

        playStarAnimation()
    }

    override fun onStop() {
        super.onStop()
        // Dismissing on stop means the dialog does not come back when the activity returns to the
        // foreground.
        dismiss()
    }
}
