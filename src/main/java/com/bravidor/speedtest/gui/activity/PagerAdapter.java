/*
 * Serves the activity's prebuilt views array as pager pages. Each page object is the view itself,
 * which is why isViewFromObject compares by identity.
 */
package com.bravidor.speedtest.gui.activity;

import android.view.View;
import android.view.ViewGroup;

/**
 * The Wi-Fi analysis pages: the channel chart and the hot spots.
 */
class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private final WifiAnalysisActivity activity;

    PagerAdapter(WifiAnalysisActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.views.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so destroyItem must remove it before the pager adds
        // that same view again.
        container.addView(activity.views[position]);
        return activity.views[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
