/*
 * Draws the text labels of a signal-strength dial. Nothing is drawn until show() or setMaxScale()
 * turns the scale on. After that it draws eight labels from a string-array resource around a
 * 270-degree arc, plus an end label at the lower right. Every position is derived from half the
 * view width, used as both centre and radius for both axes. setMaxScale() only raises the end
 * label's value and does not redraw by itself, while reset() hides everything and requests a
 * redraw.
 */
package com.bravidor.speedtestmaster.toolbox.wifisignal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.utils.DensityUtil;

public class DBmDialScaleView extends View {
    private Paint paint;
    private String[] labels;
    private float textSize;
    private Matrix matrix;
    private boolean showScale;
    private boolean showMax;
    private int maxScale;
    /**
     * Degrees between neighbouring labels: 8 steps of 33.75 span 270 degrees, from the lower left
     * at 225 degrees over the top to the lower right at -45 degrees.
     */
    private double angleStep;

    public DBmDialScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DBmDialScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.matrix = new Matrix();
        this.showScale = false;
        this.showMax = false;
        // Starting floor for setMaxScale(), which accepts only larger values, so right after
        // construction nothing at or below 200 is shown; reset() lowers the floor to 80.
        this.maxScale = 200;
        this.angleStep = 33.75;
        this.initPaint();
    }

    private double cosDeg(double deg) {
        return Math.cos(Math.toRadians(deg));
    }

    private void initPaint() {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textSize = DensityUtil.dip2px(this.getContext(), 14);
        this.paint.setTextSize(this.textSize);
        this.paint.setTypeface(Typeface.DEFAULT_BOLD);
        this.paint.setColor(Color.WHITE);
        // The array must hold at least eight entries, because onDraw reads indexes 0 to 7.
        this.labels = this.getResources().getStringArray(R.array.signal_level_scale);
    }

    private double sinDeg(double deg) {
        return Math.sin(Math.toRadians(deg));
    }

    public void reset() {
        this.maxScale = 80;
        this.showMax = false;
        this.showScale = false;
        this.invalidate();
    }

    public void show() {
        this.showScale = true;
        this.invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        this.matrix.reset();
        if (this.showScale) {
            // Example for a 400 px wide view: label 4 sits just left of x = 200. Before the
            // text-size nudges, label 0 lands at x = (1 - 0.707) * 200 ≈ 59 px and y = 1.707 * 200
            // ≈ 341 px.
            float xOffset = getWidth() / 2;
            float textSize = this.textSize;
            double deg = 45.0;
            double cosDeg = cosDeg(deg);
            double sinDeg = sinDeg(deg);
            // Eight scale labels placed around the dial, each nudged by a multiple of the text size
            canvas.drawText(this.labels[0], (((float) (1.0 - cosDeg)) * xOffset) + (textSize * 1.8f), (((float) (sinDeg + 1.0)) * xOffset) - (textSize * 0.6f), this.paint);
            canvas.drawText(this.labels[1], (((float) (1.0 - cosDeg(45.0 - this.angleStep))) * xOffset) + (this.textSize * 1.0f), ((float) (sinDeg(45.0 - this.angleStep) + 1.0)) * xOffset - (this.textSize * 0.2f), this.paint);
            // For labels above the horizontal the y term flips to 1 - sin. So label 2, at 2 *
            // 33.75 - 45 = 22.5 degrees, lands on the upper left instead of the lower left.
            canvas.drawText(this.labels[2], (((float) (1.0 - cosDeg((this.angleStep * 2.0d) + -45.0d))) * xOffset) + (this.textSize * 0.9f), (((float) (1.0 - sinDeg((this.angleStep * 2.0d) + -45.0d))) * xOffset) + (this.textSize * 1.3f), this.paint);
            canvas.drawText(this.labels[3], (((float) (1.0 - cosDeg((this.angleStep * 3.0d) + -45.0d))) * xOffset) + (this.textSize * 0.5f), (((float) (1.0 - sinDeg((this.angleStep * 3.0d) + -45.0d))) * xOffset) + (this.textSize * 2.0f), this.paint);
            canvas.drawText(this.labels[4], xOffset - (this.textSize * 0.3f), (this.textSize * 2.5f), this.paint);
            canvas.drawText(this.labels[5], (((float) (cosDeg(90.0 - this.angleStep) + 1.0)) * xOffset) - (this.textSize * 1.8f), (((float) (1.0 - sinDeg(90.0 - this.angleStep))) * xOffset) + (this.textSize * 2.2f), this.paint);
            canvas.drawText(this.labels[6], (((float) (cosDeg(90.0 - (this.angleStep * 2.0)) + 1.0)) * xOffset) - (this.textSize * 2.3f), (((float) (1.0 - sinDeg(90.0 - (this.angleStep * 2.0)))) * xOffset) + (this.textSize * 1.6f), this.paint);
            canvas.drawText(this.labels[7], (((float) (cosDeg(45.0 - this.angleStep) + 1.0)) * xOffset) - (this.textSize * 2.6f), (((float) (sinDeg(45.0 - this.angleStep) + 1.0)) * xOffset) + (this.textSize * 0.4f), this.paint);
            // The end label shows maxScale only after setMaxScale() accepted a larger value;
            // otherwise it reads 0, with a slightly different vertical nudge.
            if (this.showMax && this.maxScale > 0) {
                canvas.drawText("" + this.maxScale, (((float) (cosDeg + 1.0)) * xOffset) - (this.textSize * 2.5f), (((float) (sinDeg + 1.0)) * xOffset) - (this.textSize * 0.3f), this.paint);
            } else {
                canvas.drawText("0", (((float) (cosDeg + 1.0)) * xOffset) - (this.textSize * 2.5f), (((float) (sinDeg + 1.0)) * xOffset) - (this.textSize * 0.6f), this.paint);
            }
        }
    }

    public void setMaxScale(int maxScale) {
        // Only raises the value: a smaller or equal argument leaves every field unchanged.
        if (maxScale > this.maxScale) {
            this.maxScale = maxScale;
            this.showMax = true;
            this.showScale = true;
        }
    }
}
