/*
 * An image loading listener that remembers each image URI it has animated, so one shared instance
 * fades each distinct image in only once.
 */
package com.bravidor.speedtest.gui.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Fades an image in the first time it is shown; later showings appear at once.
 */
class ImageFirstDisplayListener extends SimpleImageLoadingListener {
    static final long FADE_MS = 500;
    private final Set<String> shown = new HashSet<>();

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Set.add returns false for a URI already seen, so repeats skip the fade; failed loads
        // with no bitmap are not recorded and can still fade later.
        if (view != null && loadedImage != null && shown.add(imageUri)) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(FADE_MS);
            view.startAnimation(fade);
        }
    }
}
