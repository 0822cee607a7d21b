/*
 * Forwards a selection index from the Wi-Fi analysis views to the activity's main view pager,
 * which switches to that page.
 */
package com.bravidor.speedtest.gui.activity;

import com.bravidor.wifianalysis.SelectionInterface;

class SelectionListener implements SelectionInterface {
    private final WifiAnalysisActivity activity;

    SelectionListener(WifiAnalysisActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(int index) {
        activity.mainViewPager.setCurrentItem(index);
    }
}
