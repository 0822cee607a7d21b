/*
 * Draws an expanding ripple of fading filled circles around the view centre. Each entry of the
 * circles list is a progress from 0 to 1. onDraw maps each progress to a radius between
 * startRadius and maxRadius and to an alpha falling from 60 to 0, then advances it; the same pass
 * adds new rings and drops old ones. While animating is true, each onDraw requests the next frame,
 * so setAnimating(false) ends the loop after the current frame.
 */
package com.bravidor.speedtestmaster.toolbox.wifisignal.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DiffuseView extends View {
    private static final String TAG = DiffuseView.class.getSimpleName();
    private float centerX, centerY;
    private int color;
    private Paint paint;

    private int alpha = 60;
    private float startRadius;
    private float maxRadius;
    private float currentRadius = 0f;

    private Boolean animating = false;
    /**
     * At 0.004 per frame, a ring needs about 250 frames to reach full progress.
     */
    private float progressStep = 0.004f;
    private List<Float> circles;

    public DiffuseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DiffuseView);
        color = ta.getInt(R.styleable.DiffuseView_diffuse_color, context.getResources().getColor(R.color.colorPrimary));
        startRadius = ta.getDimension(R.styleable.DiffuseView_start_radius, 100);
        ta.recycle();
        initPaint();
    }

    private void initPaint() {
        circles = new ArrayList<>();
        circles.add(0f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(4.0f);
    }

    public void setAnimating(Boolean animating) {
        this.animating = animating;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < circles.size(); i++) {
            float progress = circles.get(i);
            LogUtil.d(TAG, "onDraw: progress: " + progress);
            // Example: with startRadius 100, maxRadius 300 and progress 0.5, the radius is 200 and
            // the alpha is 30.
            currentRadius = lerp(startRadius, maxRadius, progress);
            alpha = (int) lerp(60, 0, progress);
            paint.setAlpha(alpha);
            canvas.drawCircle(centerX, centerY, currentRadius, paint);
            if (progress < 1) {
                circles.set(i, progress + progressStep);
            }
        }

        // After the loop, currentRadius holds the radius of the last ring drawn, which is the
        // newest one. A new ring therefore starts once that ring is past half of maxRadius.
        // Removing the oldest entry when the list reaches three keeps at most two rings after each
        // pass.
        if (currentRadius > maxRadius / 2) {
            LogUtil.d(TAG, "onDraw: add");
            circles.add(0f);
        }
        if (circles.size() >= 3) {
            LogUtil.d(TAG, "onDraw: remove");
            circles.remove(0);
        }

        if (animating) {
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // The largest ring fits inside the smaller half-dimension; until the first size change,
        // maxRadius stays 0.
        maxRadius = Math.min(centerX, centerY);
    }


    private float lerp(float v0, float v1, @FloatRange(from = 0.0, to = 1.0) float t) {
        return v0 + t * (v1 - v0);
    }

}
