/*
 * Finish view for a failed boost: the failure mark drawn over a circle filled with the secondary
 * color.
 */
package com.bravidor.speedtestmaster.boost.component.finish;

import android.content.Context;

import com.bravidor.speedtestmaster.R;

public class FinishedFailureView extends FinishedView {
    public FinishedFailureView(Context context, int parentWidth,
                               int mainColor, int secondaryColor) {
        super(context, parentWidth, mainColor, secondaryColor);
    }

    @Override
    protected int getDrawable() {
        return R.drawable.ic_failure_mark;
    }

    @Override
    protected int getCircleColor() {
        // Failure uses secondaryColor, where the success view uses mainColor.
        return secondaryColor;
    }
}
