/*
 * Draws a stroked ring that grows from a short cap at the top of a circle into a closed ring. Two
 * arcs start at the top and mirror each other, one sweeping clockwise and one counter-clockwise,
 * and both are drawn from the shared sweepAngle. startAnimation moves sweepAngle from 25 to 180
 * degrees and redraws on each step. When the animation ends it passes
 * AnimationState.MAIN_CIRCLE_DRAWN_TOP to setState.
 */
package com.bravidor.speedtestmaster.boost.component;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;

import com.bravidor.speedtestmaster.boost.animator.AnimationState;

public class TopCircleBorderView extends ComponentViewAnimation {
    private RectF arcRect;
    private Paint strokePaint;
    private int sweepAngle;

    public TopCircleBorderView(Context context, int parentWidth,
                               int mainColor, int secondaryColor) {
        super(context, parentWidth, mainColor, secondaryColor);
        initView();
    }

    private void initView() {
        initPaint();
        initRect();

        // Matches the animator's start value, so the first frame shows a 50-degree cap: 25 degrees
        // on each side of the top.
        this.sweepAngle = 25;
    }

    private void initPaint() {
        strokePaint = new Paint();
        strokePaint.setColor(mainColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    private void initRect() {
        // A stroke is centred on its path, so an inset of half the stroke width keeps the top edge
        // of the stroke inside the view.
        double topMargin = strokePaint.getStrokeWidth() / 2;
        arcRect = new RectF();
        // Horizontally the rect spans parentCenter ± mainCircleRadius; vertically it runs from the
        // half-stroke inset down to twice the radius.
        arcRect.set(parentCenter - mainCircleRadius, (float) topMargin,
                parentCenter + mainCircleRadius, mainCircleRadius * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBorder(canvas);
    }

    private void drawBorder(Canvas canvas) {
        // In Canvas angles 0 is three o'clock and angles grow clockwise, so 270 is the top; the
        // negative sweep mirrors the arc to the left, and at 180 each the two arcs meet at the
        // bottom.
        canvas.drawArc(arcRect, 270, sweepAngle, false, strokePaint);
        canvas.drawArc(arcRect, 270, -sweepAngle, false, strokePaint);
    }

    public void startAnimation() {
        ValueAnimator animator = ValueAnimator.ofInt(25, 180);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt produces Integer values, so this cast holds; each update forces onDraw
                // with the new sweep.
                sweepAngle = (int) animation.getAnimatedValue();
                invalidate();
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the end callback acts, so the state changes once the ring is fully closed.
                setState(AnimationState.MAIN_CIRCLE_DRAWN_TOP);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }
}
