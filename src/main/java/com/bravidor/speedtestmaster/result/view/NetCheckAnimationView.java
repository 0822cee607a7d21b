/*
 * Compound view that inflates a layout holding a Lottie animation and a status text. showResult
 * fills the text with a message naming the failed phase, then plays the animation and reports its
 * lifecycle to the caller's listener. cancelAnimation stops playback and drops the animation
 * reference. After a cancel, showResult still sets the text but no longer plays or calls back.
 */
package com.bravidor.speedtestmaster.result.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.result.base.TestErrorSource;

import java.util.Locale;

public class NetCheckAnimationView extends LinearLayout {
    private LottieAnimationView animationView;
    private TextView statusText;
    public NetCheckAnimationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.net_check_animation_layout, this);
        animationView = findViewById(R.id.animationView);
        statusText = findViewById(R.id.statusText);
    }

    public void cancelAnimation() {
        if (null != animationView) {
            animationView.cancelAnimation();
            // Clearing the reference makes a repeated cancel do nothing, and it keeps a later
            // showResult from attaching a listener that would never fire.
            animationView = null;
        }
    }

    /**
     * The text is set only when both the view and source exist. The phase label fills the format
     * argument of unable_to_check, for example UPLOAD gives its upload string.
     */
    public void showResult(TestErrorSource source, Animator.AnimatorListener callback) {
        if (statusText != null && source != null) {
            String statusMessage = String.format(Locale.US, getContext().getString(R.string.unable_to_check), getContext().getString(source.getLabelRes()));
            statusText.setText(statusMessage);
        }

        if (null != animationView) {
            // The listener is added rather than replaced, so each showResult call stacks one more
            // listener on the same animation.
            animationView.addAnimatorListener(callback);
            animationView.playAnimation();
        }
    }

}
