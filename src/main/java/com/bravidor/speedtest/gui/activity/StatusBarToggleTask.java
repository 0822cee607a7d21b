package com.bravidor.speedtest.gui.activity;

/**
 * Saves the status bar switch as it now stands and starts or stops the float window service as
 * FloatServiceToggleTask does.
 */
class StatusBarToggleTask extends FloatServiceToggleTask {
    StatusBarToggleTask(FloatWindowSwitchActivity activity) {
        super(activity, "statusbar");
    }
}
