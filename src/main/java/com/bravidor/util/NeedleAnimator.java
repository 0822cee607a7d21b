package com.bravidor.util;

import android.widget.ImageView;

public class NeedleAnimator {
    /**
     * Turns the gauge's needle to the angle, in degrees clockwise from its resting position.
     */
    public static void setAngle(ImageView needle, float angle) {
        needle.setRotation(angle);
    }
}
