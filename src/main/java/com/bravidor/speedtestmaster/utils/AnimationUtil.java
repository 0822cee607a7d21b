/*
 * Plays a "throw" effect on a view: it shrinks to half size while sliding toward the offset (endX,
 * endY) over 500 ms. A runnable posted with the same 500 ms delay then hides the view and animates
 * it back by the thrown offset to full scale, so the view can be thrown again. The method keeps no
 * state between calls.
 */
package com.bravidor.speedtestmaster.utils;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class AnimationUtil {

    public static void showThrowTextEffect(View view, float endX, float endY) {

        // The scale falls by 0.05 every tenth of the run, from 1 down to 0.5. The translation
        // starts at 10% of the offset and reaches the full offset at fraction 0.9, then holds it.
        // For example, with endX = 200 the view jumps to 20 at the start, is at 100 at fraction
        // 0.4, and stays at 200 from 0.9 to 1.
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                // scale
                PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                        Keyframe.ofFloat(0f, 1f),
                        Keyframe.ofFloat(0.1f, 0.95f),
                        Keyframe.ofFloat(0.2f, 0.9f),
                        Keyframe.ofFloat(0.3f, 0.85f),
                        Keyframe.ofFloat(0.4f, 0.8f),
                        Keyframe.ofFloat(0.5f, 0.75f),
                        Keyframe.ofFloat(0.6f, 0.7f),
                        Keyframe.ofFloat(0.7f, 0.65f),
                        Keyframe.ofFloat(0.8f, 0.6f),
                        Keyframe.ofFloat(0.9f, 0.55f),
                        Keyframe.ofFloat(1f, 0.5f)),
                PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                        Keyframe.ofFloat(0f, 1f),
                        Keyframe.ofFloat(0.1f, 0.95f),
                        Keyframe.ofFloat(0.2f, 0.9f),
                        Keyframe.ofFloat(0.3f, 0.85f),
                        Keyframe.ofFloat(0.4f, 0.8f),
                        Keyframe.ofFloat(0.5f, 0.75f),
                        Keyframe.ofFloat(0.6f, 0.7f),
                        Keyframe.ofFloat(0.7f, 0.65f),
                        Keyframe.ofFloat(0.8f, 0.6f),
                        Keyframe.ofFloat(0.9f, 0.55f),
                        Keyframe.ofFloat(1f, 0.5f)),
                // translation
                PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                        Keyframe.ofFloat(0f, 0.1f * endX),
                        Keyframe.ofFloat(0.1f, 0.2f * endX),
                        Keyframe.ofFloat(0.2f, 0.3f * endX),
                        Keyframe.ofFloat(0.3f, 0.4f * endX),
                        Keyframe.ofFloat(0.4f, 0.5f * endX),
                        Keyframe.ofFloat(0.5f, 0.6f * endX),
                        Keyframe.ofFloat(0.6f, 0.7f * endX),
                        Keyframe.ofFloat(0.7f, 0.8f * endX),
                        Keyframe.ofFloat(0.8f, 0.9f * endX),
                        Keyframe.ofFloat(0.9f, endX),
                        Keyframe.ofFloat(1f, endX)),
                PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y,
                        Keyframe.ofFloat(0f, 0.1f * endY),
                        Keyframe.ofFloat(0.1f, 0.2f * endY),
                        Keyframe.ofFloat(0.2f, 0.3f * endY),
                        Keyframe.ofFloat(0.3f, 0.4f * endY),
                        Keyframe.ofFloat(0.4f, 0.5f * endY),
                        Keyframe.ofFloat(0.5f, 0.6f * endY),
                        Keyframe.ofFloat(0.6f, 0.7f * endY),
                        Keyframe.ofFloat(0.7f, 0.8f * endY),
                        Keyframe.ofFloat(0.8f, 0.9f * endY),
                        Keyframe.ofFloat(0.9f, endY),
                        Keyframe.ofFloat(1f, endY)));
        objectAnimator.setDuration(500);
        // The reset runs after the same 500 ms as the animation and while the view is invisible,
        // so the return trip is not seen. The translationXBy and translationYBy calls are
        // relative, so they subtract the thrown offset from wherever the view ended.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
                view.animate().translationXBy(-endX).translationYBy(-endY).scaleX(1f).scaleY(1f);
            }
        }, 500);
        // The view is made visible before the animator starts, so the throw can be seen.
        view.setVisibility(View.VISIBLE);
        objectAnimator.start();
    }

}
