package com.bravidor.speedtestmaster.boost;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.boost.animator.AnimationState;
import com.bravidor.speedtestmaster.boost.component.ComponentViewAnimation;
import com.bravidor.speedtestmaster.boost.component.TopCircleBorderView;
import com.bravidor.speedtestmaster.boost.component.finish.FinishedOkView;
import com.bravidor.speedtestmaster.boost.component.finish.FinishedView;

/**
 * The boost dialog's animation: a circle border closes while the boost runs, then the circle
 * fills with a check mark, and the listener hears when that has finished.
 */
public class AnimatedCircleLoadingView extends FrameLayout implements ComponentViewAnimation.StateListener {
    private final int mainColor;
    private final int secondaryColor;
    private FinishedView.BoostFinishedListener listener;

    public AnimatedCircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mainColor = getResources().getColor(R.color.colorPrimary);
        secondaryColor = getResources().getColor(R.color.red);
    }

    public void setListener(FinishedView.BoostFinishedListener listener) {
        this.listener = listener;
    }

    /**
     * Runs once the view has its width, which sizes every layer.
     */
    public void startLoading() {
        post(() -> {
            removeAllViews();
            TopCircleBorderView border = new TopCircleBorderView(getContext(), getWidth(), mainColor, secondaryColor);
            border.setStateListener(this);
            addView(border);
            border.startAnimation();
        });
    }

    public void finishLoading() {
        post(() -> {
            FinishedView finished = new FinishedOkView(getContext(), getWidth(), mainColor, secondaryColor);
            finished.setStateListener(this);
            // Read now, so a listener set after startLoading is the one told.
            finished.setListener(listener);
            addView(finished);
            finished.startAnimation();
        });
    }

    @Override
    public void onStateChanged(AnimationState state) {
    }
}
