/*
 * Passes each newly selected pager position to the activity's selectView as the user swipes.
 */
package com.bravidor.speedtest.gui.activity;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final WifiAnalysisActivity activity;

    PageChangeListener(WifiAnalysisActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.selectView(position);
    }
}
