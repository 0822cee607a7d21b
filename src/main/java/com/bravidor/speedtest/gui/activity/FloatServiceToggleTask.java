package com.bravidor.speedtest.gui.activity;

import android.content.Intent;

/**
 * Saves the float window switch as it now stands, then starts the app's float window service
 * (service/FloatWindowService, which shows the float window and the status bar speed by these
 * switches) while either switch is on, and stops it when both are off.
 */
class FloatServiceToggleTask implements Runnable {
    static final String SERVICE = "com.bravidor.speedtestmaster.service.FloatWindowService";
    private final FloatWindowSwitchActivity activity;
    private final String key;

    FloatServiceToggleTask(FloatWindowSwitchActivity activity) {
        this(activity, "float");
    }

    FloatServiceToggleTask(FloatWindowSwitchActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void run() {
        App.saveFloatWindowStatus(activity, key, activity.switchCheckedTextView.isChecked());
        Intent service = new Intent().setClassName(activity, SERVICE);
        if (App.loadFloatWindowStatus(activity, "float") || App.loadStatusBar(activity, "statusbar")) {
            activity.startService(service);
        } else {
            activity.stopService(service);
        }
    }
}
