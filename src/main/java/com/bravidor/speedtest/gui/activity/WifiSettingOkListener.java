package com.bravidor.speedtest.gui.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system's Wi-Fi settings, so the user can connect before analysing Wi-Fi.
 */
class WifiSettingOkListener implements DialogInterface.OnClickListener {
    private final MoreFragment fragment;

    WifiSettingOkListener(MoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            fragment.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (ActivityNotFoundException e) {
            // no settings screen on this device
        }
    }
}
