/*
 * Shakes a view from side to side in a loop until it leaves the window or a full-screen ad
 * appears. One ObjectAnimator on translationX plays once, then its end listener restarts the same
 * animator with a longer delay.
 */
package com.bravidor.speedtestmaster.utils.ext

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

import com.synerix.android.common.lib.utils.CommonUtils
import com.bravidor.speedtestmaster.R

fun View.shake() {
    clearAnimation()
    val distance = resources.getDimension(R.dimen.shake_loading_div)
    val start = -distance
    val end = distance
    // The keyframes run from -distance to +distance twice, back to -distance and settle at 0, over
    // 300 ms after a 1 s initial delay.
    ObjectAnimator.ofFloat(this, "translationX", start, end, start, end, start, 0f).apply {
        duration = 300
        startDelay = 1000
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) = Unit

            override fun onAnimationEnd(animation: Animator?) {
                // Keep repeating the shake until a full screen ad is showing or the view is detached
                if (isAttachedToWindow && !CommonUtils.isFullScreenAdShowing(context)) {
                    // Later rounds wait 2 s instead of 1 s between shakes.
                    animation?.startDelay = 2000
                    animation?.start()
                } else {
                    animation?.cancel()
                    animation?.removeAllListeners()
                    clearAnimation()
                }
            }

            override fun onAnimationCancel(animation: Animator?) = Unit

            override fun onAnimationStart(animation: Animator?) = Unit

        })
        interpolator = LinearInterpolator()
        start()
    }
}
