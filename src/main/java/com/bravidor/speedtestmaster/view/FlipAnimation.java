/*
 * Rotates a view half a turn about its vertical center axis with Camera perspective, and at the
 * halfway point hides one view and shows the other. This makes the second half look like the back
 * face turning into place.
 */
package com.bravidor.speedtestmaster.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private float centerX;
    private float centerY;
    private boolean reverse;
    private Camera camera;
    private View frontView;
    private View backView;

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Integer division happens before the value is stored as a float, so a width of 101 gives
        // a pivot of 50.
        centerX = width / 2;
        centerY = height / 2;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // The PI factors cancel, so degrees is interpolatedTime × 180: at 0.25 it is 45.
        float degrees = (float) (interpolatedTime * Math.PI * 180.0 / Math.PI);

        // From the midpoint on, subtracting 180 turns 90 into -90 and ends at 0, so the shown face
        // turns in from edge-on to flat instead of appearing mirrored. The views are swapped only
        // when both are non-null.
        if (interpolatedTime >= 0.5f) {
            degrees -= 180;
            if (frontView != null && backView != null) {
                frontView.setVisibility(View.GONE);
                backView.setVisibility(View.VISIBLE);
            }
        }

        if (reverse) {
            degrees = -degrees;
        }

        final Matrix matrix = transformation.getMatrix();
        // Saving and restoring keeps this frame's rotation out of the camera state used in later
        // frames.
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Camera rotates about the origin, so the pre- and post-translations move the pivot to the
        // view center.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
