/*
 * Draws the end-of-boost state as a filled circle with an icon centred in it. The icon bitmap and
 * the circle color come from subclasses. startAnimation runs two one-second animators side by
 * side: one grows the circle outward from the main ring's outer edge, and one scales the icon up
 * from a single pixel. Both animators write fields that onDraw reads and then call invalidate.
 * Half a second after the circle stops growing, the listener's onBoostFinished is called if a
 * listener has been set. getDrawable is called from the superclass constructor, so overrides must
 * not rely on subclass fields.
 */
package com.bravidor.speedtestmaster.boost.component.finish;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;

import com.bravidor.speedtestmaster.boost.component.ComponentViewAnimation;

public abstract class FinishedView extends ComponentViewAnimation {
    private Bitmap icon;
    private int iconDrawSize;
    private int circleEndRadius;
    private float circleRadius;
    private int iconSize;
    private BoostFinishedListener listener;

    public FinishedView(Context context, int parentWidth,
                        int mainColor, int secondaryColor) {
        super(context, parentWidth, mainColor, secondaryColor);
        initView();
    }

    private void initView() {
        // Integer maths multiplies before dividing: a parentWidth of 700 gives 140, 1400 gives 280
        // and 350 gives 70. The end radius uses the same value.
        this.iconSize = parentWidth * 140 / 700;
        this.circleEndRadius = parentWidth * 140 / 700;
        this.circleRadius = mainCircleRadius;
        // Starts at 1 because Bitmap.createScaledBitmap throws for a width or height of 0.
        this.iconDrawSize = 1;
        this.icon = BitmapFactory.decodeResource(getResources(), getDrawable());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCircle(canvas);
        drawIcon(canvas);
    }

    private void drawIcon(Canvas canvas) {
        // Each frame scales the original bitmap again, so quality loss does not build up over
        // frames.
        Bitmap scaledIcon = Bitmap.createScaledBitmap(icon, iconDrawSize,
                iconDrawSize, true);

        // Subtracting half the scaled size puts the icon's centre on (parentCenter, parentCenter).
        canvas.drawBitmap(scaledIcon,
                parentCenter - scaledIcon.getWidth() / 2,
                parentCenter - scaledIcon.getHeight() / 2,
                new Paint());
    }

    public void drawCircle(Canvas canvas) {
        Paint circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circlePaint.setColor(getCircleColor());

        canvas.drawCircle(parentCenter, parentCenter, circleRadius, circlePaint);
    }

    public void startAnimation() {
        animateRadius();
        animateIcon();
    }

    private void animateRadius() {
        // Begins at the outer edge of a ring of radius mainCircleRadius drawn with width
        // strokeWidth, so the fill appears to grow out of that ring.
        ValueAnimator animator = ValueAnimator.ofFloat(mainCircleRadius + strokeWidth / 2, circleEndRadius);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                circleRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The delay holds the finished picture on screen for 500 ms before the listener
                // reacts. The null check lets the animation complete with no listener set.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onBoostFinished();
                        }
                    }
                }, 500);
            }
        });
        animator.start();
    }

    private void animateIcon() {
        // Same 1000 ms as the radius animator and started right after it, so the icon and the
        // circle finish together.
        ValueAnimator animator = ValueAnimator.ofInt(1, iconSize);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                iconDrawSize = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    protected abstract int getDrawable();

    protected abstract int getCircleColor();

    public interface BoostFinishedListener {
        void onBoostFinished();
    }

    /**
     * Can be set after startAnimation, because the listener is only read when the delayed callback
     * runs.
     */
    public void setListener(BoostFinishedListener listener) {
        this.listener = listener;
    }
}
