/*
 * Opens the Wi-Fi analysis page picker. The dialog is built on the first click only and kept on
 * the activity, so later clicks reuse it.
 */
package com.bravidor.speedtest.gui.activity;

import android.view.View;

import com.bravidor.speedtest.R;
import com.bravidor.wifianalysis.MenuDialog;

/**
 * The Wi-Fi analysis title's menu button: lists the pages to pick from.
 */
class ClickListener implements View.OnClickListener {
    private final WifiAnalysisActivity activity;

    ClickListener(WifiAnalysisActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.menuDialog == null) {
            // The two entries, channel then hot spot, are passed in that order along with the
            // activity's selInterface.
            activity.menuDialog = new MenuDialog(activity, new String[]{activity.getString(R.string.wifi_channel),
                    activity.getString(R.string.wifi_hot_point)}, activity.selInterface);
        }
        activity.menuDialog.show();
    }
}
