/*
 * Finish view for a successful boost: the checked mark drawn over a circle filled with the main
 * color.
 */
package com.bravidor.speedtestmaster.boost.component.finish;

import android.content.Context;

import com.bravidor.speedtestmaster.R;

public class FinishedOkView extends FinishedView {
    public FinishedOkView(Context context, int parentWidth,
                          int mainColor, int secondaryColor) {
        super(context, parentWidth, mainColor, secondaryColor);
    }

    @Override
    protected int getDrawable() {
        return R.drawable.ic_checked_mark;
    }

    @Override
    protected int getCircleColor() {
        return mainColor;
    }
}
