// Stand-in for MPAndroidChart's ChartAnimator: the animation phases, full (1) since nothing animates.
package com.github.mikephil.charting.animation;

public class ChartAnimator {
    protected float mPhaseY = 1f;

    public float getPhaseY() {
        return mPhaseY;
    }
}
