// Stand-in for the oldest app version's banner-ad library (com.bravidor.ads): its banner loads
// nothing, as the app's other ad stand-ins answer no fill.
package com.bravidor.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the old app's banner (an ad network is not rebuilt): an empty container whose
 * load answers "no fill", as the app's other ad stand-ins do, so nothing is shown.
 */
public class AdView {
    private final FrameLayout container;

    AdView(Activity activity) {
        container = new FrameLayout(activity);
    }

    public View getView() {
        return container;
    }

    public void load() {
        Log.d("AdView", "banner: no fill");
    }

    public void destroy() {
        container.removeAllViews();
        if (container.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) container.getParent()).removeView(container);
        }
    }
}
