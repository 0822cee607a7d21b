/*
 * Draws the numeric labels around a speed dial. It picks Kbps labels (0 to 5000) or Mbps labels (0
 * to 50) from the unit setting, which is read through UnitStateFactory on every draw. scaleVisible
 * gates all drawing, and customMaxSet, set by setMaxScale, lets a larger maximum replace the last
 * label. The two reset methods restore the unit's default maximum, clear customMaxSet and redraw;
 * they differ only in visibility.
 */
package com.bravidor.speedtestmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import androidx.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.bravidor.speedtestmaster.setting.unit.UnitState;
import com.bravidor.speedtestmaster.setting.unit.UnitStateFactory;

public class DialScaleView extends View
{
    /* 具体尺度以及数字大小 */
    private int maxScale = 50;
    /**
     * The value is drawn only if it exceeds the unit's default top of 50 or 5000. There is no
     * invalidate here, so the label changes on the view's next redraw.
     */
    public void setMaxScale(int maxScale){
        this.maxScale = maxScale;
        this.customMaxSet = true;
        this.scaleVisible = true;
    }

    /**
     * Text size, typeface and colour are set again on each draw, so the larger size used for a
     * custom maximum does not carry over to the next pass.
     */
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Matrix matrix = new Matrix();
    /**
     * Starts false, so nothing is drawn until a reset-and-show, showScale or setMaxScale call.
     */
    private boolean scaleVisible = false;
    private boolean customMaxSet = false;


    public DialScaleView(Context context) {
        super(context, null);
    }

    public DialScaleView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public DialScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void resetScaleAndShow() {

        // 2 为Mbps单位
        if(UnitStateFactory.getUnitState(getContext()).getState() == UnitState.UNIT_STATE_MBPS){
            this.maxScale = 50;

        }else {
            this.maxScale = 5000;
        }
        this.customMaxSet = false;
        this.scaleVisible = true;
        invalidate();
    }
    public void resetScaleAndHide() {

        if(UnitStateFactory.getUnitState(getContext()).getState() == UnitState.UNIT_STATE_MBPS){
            this.maxScale = 50;

        }else {
            this.maxScale = 5000;
        }
        this.customMaxSet = false;
        this.scaleVisible = false;
        invalidate();
    }

    /**
     * Leaves maxScale and customMaxSet unchanged.
     */
    public void showScale(){
        this.scaleVisible = true;
        invalidate();
    }


    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        this.matrix.reset();
        // When hidden, onDraw returns before any label is drawn.
        if(!this.scaleVisible){
            return;
        }
        /* 根据设备的像素密度动态设置画笔大小 */
        float SMALL_DISTANCE = getResources().getDisplayMetrics().scaledDensity;
        float density = SMALL_DISTANCE * 15;
        // Labels sit on a circle centred at (radius, radius), with the width as the diameter. The
        // width is divided as an int, so a 301 px view gives a radius of 150.
        float radius = (getWidth()) / 2;
        this.textPaint.setTextSize(density);
        // A third of the text size, used to lower the labels that sit on the horizontal centre
        // line.
        float textWidth = density / 3;


        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint.setColor(getResources().getColor(android.R.color.white));

        if(UnitStateFactory.getUnitState(getContext()).getState() == UnitState.UNIT_STATE_MBPS) {

            float tightSize = 0.6F;
            int checkLength = 2;
            // inset scale
            float x = (float) (1 - Math.cos(Math.toRadians(45))) * radius;
            x += density * 1.8F;

            float y = (float) (1 + Math.sin(Math.toRadians(45))) * radius;
            // The labels run clockwise from lower-left to lower-right, 45 degrees apart, matching
            // the breakpoints 0, 1, 2, 5, 10, 30 and 50 of the Mbps angle curve.
            canvas.drawText("0", x, y - density * tightSize, textPaint);

            x = density * checkLength;
            // drawText positions the baseline, so a quarter of the text size drops the glyph to
            // sit centred on the horizontal diameter.
            y = radius + density / 4;
            canvas.drawText("1", x, y, textPaint);

            x = (float) (1 - Math.cos(Math.toRadians(45))) * radius;
            x = x + density;

            y = (float) (1 - Math.sin(Math.toRadians(45))) * radius;
            canvas.drawText("2", x, 2 * density + y, textPaint);

            // Top centre, pulled left 0.3 text sizes for a one-digit label and lowered 2.5 text
            // sizes from the top edge.
            x = radius - density * 0.3F;
            y = 2.5F * density;

            canvas.drawText("5", x, y, textPaint);

            x = (float) (1 + Math.cos(Math.toRadians(45))) * radius;
            x -= density * checkLength;
            y = (float) (1 - Math.sin(Math.toRadians(45))) * radius;
            canvas.drawText("10", x, 2 * density + y, textPaint);

            // Right end of the diameter, moved in by 2.5 text sizes so the two digits stay inside
            // the view.
            x = 2 * radius - 2.5F * density;
            y = radius + textWidth;
            canvas.drawText("30", x, y, textPaint);

            // A custom maximum replaces "50" only when it is above 50. It is drawn at 1.5 times
            // the text size, and that size holds until the next draw resets it.
            if (customMaxSet && maxScale > 50) {
                this.textPaint.setTextSize(1.5f * density);
                x = (float) (1 + Math.cos(Math.toRadians(45))) * radius;
                x -= 2.5F * density;
                y = (float) (1 + Math.sin(Math.toRadians(45))) * radius;
                canvas.drawText(maxScale+"", x, y - density * 0.3F, textPaint);
            } else {

                x = (float) (1 + Math.cos(Math.toRadians(45))) * radius;
                x -= 2.5F * density;
                y = (float) (1 + Math.sin(Math.toRadians(45))) * radius;
                canvas.drawText("50", x, y - density * tightSize, textPaint);
            }
        }else {

            // Same layout as the Mbps branch, with wider labels. The x offsets grow with label
            // length: "500" moves left 0.9 text sizes where "5" moves 0.3.
            float tightSize = 0.6F;
            int checkLength = 2;
            // inset scale
            float x = (float) (1 - Math.cos(Math.toRadians(45))) * radius;
            x += density * 1.8F;

            float y = (float) (1 + Math.sin(Math.toRadians(45))) * radius;
            canvas.drawText("0", x, y - density * tightSize, textPaint);


            // "100" is placed 0.8 text sizes from the left edge, closer than "1" at 2, to make
            // room for three digits.
            float xx = density * 0.8F;
            float yy = radius + textWidth;
            canvas.drawText("100", xx, yy, textPaint);

            float xxx = (float) (1 - Math.cos(Math.toRadians(45))) * radius;

            float yyy = (float) (1 - Math.sin(Math.toRadians(45))) * radius;
            canvas.drawText("200", xxx, yyy + density * checkLength, textPaint);

            float x4 = radius - density * 0.9F;
            float y4 = 2.5F * density;

            canvas.drawText("500", x4, y4, textPaint);

            float x5 = (float) (1 + Math.cos(Math.toRadians(45))) * radius;
            // The four-digit "1000" backs off 1.7 text sizes from the upper-right 45-degree point.
            x5 = x5 - density * 1.7F;
            float y5 = (float) (1 - Math.sin(Math.toRadians(45))) * radius;
            canvas.drawText("1000", x5, y5 + density * checkLength, textPaint);

            float x6 = 2 * radius - 2.5F * density;
            float y6 = radius + textWidth;
            canvas.drawText("3000", x6, y6, textPaint);

            // A custom maximum replaces "5000" only when it is above 5000. It is drawn larger and
            // moved further left (3.4 text sizes) than the default label (3.2).
            if (customMaxSet && maxScale > 5000) {
                this.textPaint.setTextSize(1.5f * density);
                float x7 = (float) (1 + Math.cos(Math.toRadians(45))) * radius;
                x7 = x7 - density * 3.4F;
                float y7 = (float) (1 + Math.sin(Math.toRadians(45))) * radius;
                canvas.drawText(maxScale+"", x7, y7 - density * 0.3F, textPaint);
            } else {
                float x7 = (float) (1 + Math.cos(Math.toRadians(45))) * radius;
                x7 = x7 - density * 3.2F;
                float y7 = (float) (1 + Math.sin(Math.toRadians(45))) * radius;
                canvas.drawText("5000", x7, y7 - density * tightSize, textPaint);
            }

        }
    }
}
