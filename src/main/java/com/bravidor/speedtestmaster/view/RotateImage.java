/*
 * Draws the image's bitmap as a fanned sweep around the view center. The first copy is rotated
 * -135 degrees, and one more copy is drawn per step at 2.8125 degrees each. A thread running run()
 * moves currentSteps one step at a time toward targetSteps, which setRotateAngle sets, and posts a
 * redraw after each step. The volatile step fields are the state shared between that thread and
 * onDraw on the UI thread.
 */
package com.bravidor.speedtestmaster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import androidx.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotateImage extends ImageView implements Runnable {
    private volatile int currentSteps;
    private volatile int targetSteps;
    private Paint paint;
    private boolean stopped;
    private Matrix baseMatrix;
    private Bitmap bitmap;

    public RotateImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentSteps = 0;
        targetSteps = 0;
        paint = new Paint();
        stopped = false;

        captureImage();
    }

    private void captureImage() {
        // The drawable must be a BitmapDrawable at capture time.
        bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        baseMatrix = new Matrix(getImageMatrix());
    }

    public void setRotateAngle(float rotateAngle) {
        // One step is 2.8125 degrees
        targetSteps = (int) (rotateAngle / 2.8125f);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // Without a usable bitmap, this frame only captures the image again and draws nothing
        // extra.
        if (bitmap == null || bitmap.isRecycled()) {
            captureImage();
        }
        else {
            Matrix matrix = new Matrix(getImageMatrix());
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);

            // Starting at -135 means 96 steps (270 degrees) reach +135.
            matrix.postRotate(-135.0f, getWidth() / 2, getHeight() / 2);
            canvas.drawBitmap(bitmap, matrix, paint);

            for (int i = 0; i < currentSteps; i++) {
                matrix.postRotate(2.8125f, getWidth() / 2, getHeight() / 2);
                canvas.drawBitmap(bitmap, matrix, paint);
            }

            // The rotations above act on a copy, so they don't build up across frames.
            setImageMatrix(baseMatrix);
        }
    }

    @Override
    public void run() {
        stopped = false;
        try {
            while (!stopped) {
                if (targetSteps - currentSteps == 0) {
                    // While idle, the loop polls the target every 100 ms.
                    Thread.sleep(100);
                } else {
                    int deltaSteps = targetSteps - currentSteps;
                    // The whole move takes about 200 ms whatever the distance: 32 steps gives 6 ms
                    // per step by integer division. More than 200 steps gives a delay of 0.
                    int delay = 200 / Math.abs(deltaSteps);
                    while (deltaSteps != 0) {
                        // Adds +1 or -1. Because targetSteps is read again after each step, a new
                        // target set mid-move changes the direction.
                        currentSteps += deltaSteps / Math.abs(deltaSteps);
                        deltaSteps = targetSteps - currentSteps;
                        postInvalidate();
                        Thread.sleep(delay);
                    }
                }
            }
        } catch (Exception e) {
            // An interrupt during sleep ends the loop through this catch.
            e.printStackTrace();
        }
    }
}
