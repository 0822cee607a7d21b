/*
 * Draws one stroked arc in the primary color, starting at the 135-degree canvas angle and sweeping
 * as far as setSweepAngle says. The stroke width and the inset of the arc's square bounds both
 * depend on whether the screen is taller than 800 pixels, and they scale with display density. The
 * bounds are built on the first setSweepAngle call and come from getWidth, so that call has to
 * happen after layout. Before that call, onDraw draws nothing.
 */
package com.bravidor.speedtestmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

public class ArcView extends View {

    private static final String TAG = ArcView.class.getSimpleName();
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF arcRect;
    /**
     * The sweep is in degrees, clockwise from the 135-degree start.
     */
    private float sweepAngle;

    private float density = 0;

    private int screenHeight = 0;

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    private void initPaint() {
        if (density == 0) {
            density = getResources().getDisplayMetrics().density;
        }

        if (screenHeight == 0) {
            screenHeight = getResources().getDisplayMetrics().heightPixels;
        }

        LogUtil.d(TAG,"=======>density: " + density  + " screenHeight: " + screenHeight);

        arcPaint.setColor(SpeedTestUtils.getColor(R.color.colorPrimary));
        arcPaint.setStyle(Paint.Style.STROKE);

        // The stroke is 10dp on screens taller than 800 pixels and 7dp otherwise; the insets in
        // setSweepAngle are half of these values.
        if (screenHeight > 800) {
            arcPaint.setStrokeWidth(10f * density);
        } else {
            arcPaint.setStrokeWidth(7f * density);
        }
    }


    public void setSweepAngle(int angle) {

        // The rectangle is built once, so a later change in size is not picked up. Both of its
        // sides use the width, so the arc stays circular inside a square.
        if (arcRect == null) {

            if (density == 0) {
                density = getResources().getDisplayMetrics().density;
            }

            if (screenHeight == 0) {
                screenHeight = getResources().getDisplayMetrics().heightPixels;
            }

            // Insetting by half the stroke width (5dp for 10dp, 3.5dp for 7dp) keeps the whole
            // stroke inside the view's edges.
            if (screenHeight > 800) {
                arcRect = new RectF(5f * density,
                        5f * density,
                        getWidth() - 5f * density,
                        getWidth() - 5f * density);
            } else {
                arcRect = new RectF(3.5f * density,
                        3.5f * density,
                        getWidth() - 3.5f * density,
                        getWidth() - 3.5f * density);
            }
        }

        this.sweepAngle = angle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setSweepAngle has built the bounds.
        if (arcRect == null) {
            return;
        }

        canvas.drawArc(arcRect, 135, sweepAngle, false, arcPaint);
    }

    /**
     * This does not call invalidate, so the new color shows on the next draw.
     */
    public void setColor(int color) {
        arcPaint.setColor(color);
    }
}
