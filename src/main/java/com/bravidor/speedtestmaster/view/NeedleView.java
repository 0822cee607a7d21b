/*
 * Draws a needle bitmap rotated about the view center, so that dial angle 0 becomes −135 degrees
 * and dial angle 270 becomes +135. setRotateAngle only records a target angle. run(), which loops
 * and sleeps until stop(), steps currentAngle one degree toward that target about every
 * millisecond and posts a redraw each time. onDraw reports the current angle to
 * RotateNeedleListener. When a move is longer than 90 degrees, a gradient arc trails the needle
 * for up to 90 degrees. Its fields are shared between run() and onDraw, under a lock on arcPaint.
 */
package com.bravidor.speedtestmaster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.utils.LogUtil;

public class NeedleView extends View implements Runnable {
    private Bitmap needleBitmap;
    private Paint bitmapPaint = new Paint();
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This field is volatile so that a stop() called from another thread is seen by the loop in
     * run().
     */
    private volatile boolean stopped = false;
    private Matrix matrix = new Matrix();
    /**
     * This is the dial angle in degrees, with 0 at the start of the scale; run() moves it and
     * onDraw reads it.
     */
    private int currentAngle = 0;
    private int targetAngle = 0;

    private RotateNeedleListener rotateNeedleListener;
    private AdjustDialScaleListener adjustDialScaleListener;

    /**
     * This is a canvas angle; the canvas angle is 135 + dial angle, so 135 is where the dial
     * starts.
     */
    private float arcStartAngle = 135f;
    private float arcSweep = 0f;
    private boolean arcVisible = false;
    private RectF arcRect = new RectF();

    public NeedleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void loadBitmap() {
        needleBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.needle);

        arcPaint.setStyle(Paint.Style.STROKE);

        // The trail's stroke is half the needle bitmap's height.
        arcPaint.setStrokeWidth(needleBitmap.getHeight() / 2);
    }



    /**
     * Recycling the bitmap is undone by onDraw, which reloads it if it is null or recycled. run()
     * clears stopped when it exits.
     */
    public void stop() {
        stopped = true;
        if (needleBitmap != null) {
            needleBitmap.recycle();
        }
    }

    /**
     * Only the current angle changes. If the target is not 0, the next pass of the loop in run()
     * moves the needle back toward it.
     */
    public void resetAngle() {
        currentAngle = 0;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        if (needleBitmap == null || needleBitmap.isRecycled()) {
            loadBitmap();
        }

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        // The bitmap is placed at the top center and then swung about the view center. Angle 0
        // turns it by −135 degrees, toward the lower left, and 270 turns it by +135 degrees,
        // toward the lower right.
        matrix.setTranslate(getWidth() / 2 - needleBitmap.getWidth() / 2, 0);
        matrix.postRotate(currentAngle - 135f, getWidth() / 2, getHeight() / 2);
        canvas.drawBitmap(needleBitmap, matrix, bitmapPaint);

        // This lock is the same one run() holds when it changes the trail's fields.
        synchronized (arcPaint) {
            if (arcVisible) {
                float margin = needleBitmap.getHeight() * 0.5f;
                // The square uses the width for both sides and is inset by half the needle height.
                arcRect.set(margin, margin, getWidth() - margin, getWidth() - margin);
                canvas.drawArc(arcRect, arcStartAngle, arcSweep, false, arcPaint);
            }
        }


        if (rotateNeedleListener != null) {
            // The listener is called on every draw, with whatever angle run() has reached.
            rotateNeedleListener.onRotate(currentAngle);
        }
    }

    @Override
    public void run() {
        try {
            int remaining = 0;
            float beginAngle;

            while (!stopped) {
                if (targetAngle - currentAngle != 0) {
                    beginAngle = currentAngle;
                    remaining = targetAngle - currentAngle;

                    // A trail appears only for jumps longer than 90 degrees. It starts empty, at
                    // the needle's current canvas angle.
                    if (Math.abs(remaining) > 90) {
                        synchronized (arcPaint) {

                            arcVisible = true;
                            arcSweep = 0;

                            arcStartAngle = 135L + currentAngle;
                        }
                    }

                    while (remaining != 0) {

                        LogUtil.d("NeedleView", "===============>currentAngle.before: " + currentAngle);
                        // remaining / |remaining| is +1 or −1. For example, going from 10 to 200
                        // gives a remaining of 190, so the step is +1.
                        currentAngle += remaining / Math.abs(remaining);
                        remaining = targetAngle - currentAngle;

                        LogUtil.d("NeedleView", "===============>currentAngle.after:" + currentAngle + " interval: " + remaining);


                        synchronized (arcPaint) {
                        if (arcVisible) {
                            arcSweep += 1;

                            // Once the trail is 90 degrees long, its start moves along 90 degrees
                            // behind the needle. It is clamped at 135 so that it never begins
                            // before dial zero.
                            if (arcSweep >= 90) {
                                arcStartAngle = currentAngle - 90L + 135L;
                                arcSweep = 90;

                                if (arcStartAngle < 135L) arcStartAngle = 135L;
                            }

                            float radius = getWidth() / 2;
                            float cx = radius;
                            float cy = radius;

                            // When the needle moves down, the arc starts at the needle. Its sweep
                            // is cut so that it ends by canvas angle 405, which is 135 + 270, the
                            // end of the dial.
                            if (remaining < 0) {

                                arcStartAngle = currentAngle + 135L;
                                beginAngle = arcStartAngle - 135L + arcSweep;

                                if (arcSweep + arcStartAngle > 270L + 135L) {
                                    arcSweep = 270f + 135f - arcStartAngle < 0 ? 0 : 270f + 135f - arcStartAngle;
                                }
                            }

                            // The gradient center is placed on a circle of radius half the width,
                            // around (radius, radius), with beginAngle handled in four bands.
                            if (beginAngle <= 45) {
                                cx = radius - cosDeg(beginAngle) * radius;
                                cy = radius + sinDeg(beginAngle) * radius;
                            } else if (beginAngle <= 135) {
                                cx = radius - cosDeg(beginAngle - 45) * radius;
                                cy = radius - sinDeg(beginAngle - 45) * radius;
                            } else if (beginAngle < 225) {
                                cx = radius + cosDeg(beginAngle - 135) * radius;
                                cy = radius - sinDeg(beginAngle - 135) * radius;
                            } else {
                                cx = radius + cosDeg(beginAngle - 225) * radius;
                                cy = radius + sinDeg(beginAngle - 225) * radius;
                            }

                            int[] colors = new int[] {0xFF0000, 0x5FF0000, 0x10FF0000, 0x15FF0000, 0x20FF0000 };
                            RadialGradient gradient = new RadialGradient(cx, cy, radius, colors, null, Shader.TileMode.CLAMP);
                            // A new shader replaces the old one on every one-degree step.
                            arcPaint.setShader(gradient);
                        }
                        }

                        // postInvalidate is used because this loop does not run on the UI thread.
                        postInvalidate();

                        // The listener fires each time the needle reaches 270. It fires again on
                        // every 100 ms idle pass while the needle stays there, so it can be called
                        // repeatedly.
                        if (currentAngle == 270) {
                            if (adjustDialScaleListener != null) {
                                adjustDialScaleListener.onAdjust();
                            }
                        }

                        // At about one degree per millisecond, a full 270-degree sweep takes at
                        // least 270 ms.
                        Thread.sleep(1);
                    }

                    synchronized (arcPaint) {
                        // The trail is hidden once the target is reached.
                        arcVisible = false;
                    }
                    postInvalidate();
                } else {
                    if (currentAngle == 270) {
                        if (adjustDialScaleListener != null) {
                            adjustDialScaleListener.onAdjust();
                        }
                    }

                    Thread.sleep(100);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the flag lets run() be started again after stop().
        stopped = false;
    }

    private float sinDeg(float angle) {
        return (float) Math.sin(Math.toRadians(angle));
    }

    private float cosDeg(float angle) {
        return (float) Math.cos(Math.toRadians(angle));
    }

    public void setAdjustDialScaleListener(AdjustDialScaleListener listener) {
        this.adjustDialScaleListener = listener;
    }

    /**
     * This only records the target; the needle moves toward it from run(), so nothing animates
     * unless that loop is running.
     */
    public void setRotateAngle(int angle) {

        LogUtil.d("NeedleView", "==========>rotateAngle: " + angle);

        this.targetAngle = angle;
    }

    public void setRotateNeedleListener(RotateNeedleListener listener) {
        this.rotateNeedleListener = listener;
    }


    public interface AdjustDialScaleListener {
        void onAdjust();
    }

    public interface RotateNeedleListener {
        void onRotate(int currentAngle);
    }
}
