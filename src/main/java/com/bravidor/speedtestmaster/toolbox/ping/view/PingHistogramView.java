/*
 * Draws one vertical bar for a single ping value, scaled against a caller-supplied maximum, with
 * the value printed just above the bar top. setValues only stores the two numbers and triggers no
 * redraw. The bar reflects them on the next onDraw.
 */
package com.bravidor.speedtestmaster.toolbox.ping.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.utils.DensityUtil;

public class PingHistogramView extends View {

    private int value;
    private int maxValue;
    private Paint barPaint = new Paint();
    private Paint textPaint = new Paint();

    public PingHistogramView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        barPaint.setAntiAlias(true);
        barPaint.setColor(getResources().getColor(R.color.deep_sky_blue));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float textSize = DensityUtil.dip2px(getContext(), 12f);
        textPaint.setTextSize(textSize);
        textPaint.setColor(getResources().getColor(R.color.abs_battleship_grey));
    }

    public void setValues(int ping, int maxPing) {
        value = ping;
        maxValue = maxPing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();

        // The stroke width is the bar width, set on every draw as 60 dp converted to pixels.
        barPaint.setStrokeWidth(DensityUtil.dip2px(getContext(), 60));
        // The maximum value fills 80% of the view height
        double barUpY = height - height * value * 0.8 / maxValue;
        if (value > 0) {
            canvas.drawLine(0, height, 0, (float) barUpY, barPaint);
            // The label is centred horizontally and sits 4 dp above the bar's top.
            canvas.drawText(String.valueOf(value), getWidth() / 2,
                    (float) (barUpY - DensityUtil.dip2px(getContext(), 4f)), textPaint);
        } else {
            // A zero or negative value still draws a fixed 20-pixel stub and no label, so the slot
            // is never empty.
            canvas.drawLine(0, height, 0, height - 20, barPaint);
        }
    }
}
