package com.bravidor.speedtestmaster.boost.component;

import android.content.Context;
import android.view.View;

import com.bravidor.speedtestmaster.boost.animator.AnimationState;
import com.bravidor.speedtestmaster.boost.exception.NullStateListenerException;

/**
 * A layer of the boost loading animation, sized from its parent's width: a circle centred in the
 * parent, drawn with a stroke of 12/700 of the width. Each layer reports its finished steps to
 * the state listener.
 */
public abstract class ComponentViewAnimation extends View {
    public interface StateListener {
        void onStateChanged(AnimationState state);
    }

    protected final int parentWidth;
    protected final int mainColor;
    protected final int secondaryColor;
    protected final float parentCenter;
    protected final int strokeWidth;
    protected final float mainCircleRadius;
    private StateListener stateListener;

    public ComponentViewAnimation(Context context, int parentWidth, int mainColor, int secondaryColor) {
        super(context);
        this.parentWidth = parentWidth;
        this.mainColor = mainColor;
        this.secondaryColor = secondaryColor;
        this.parentCenter = parentWidth / 2f;
        this.strokeWidth = parentWidth * 12 / 700;
        this.mainCircleRadius = parentCenter - strokeWidth;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Throws NullStateListenerException when no one listens: a step would be lost.
     */
    public void setState(AnimationState state) {
        if (stateListener == null) {
            throw new NullStateListenerException();
        }
        stateListener.onStateChanged(state);
    }
}
