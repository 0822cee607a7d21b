/*
 * Dismisses the Wi-Fi prompt without opening the settings screen, whatever button index it
 * receives.
 */
package com.bravidor.speedtest.gui.activity;

import android.content.DialogInterface;

class WifiSettingCancelListener implements DialogInterface.OnClickListener {
    private final MoreFragment fragment;

    WifiSettingCancelListener(MoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
