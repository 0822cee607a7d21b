package com.bravidor.speedtest.gui.activity.setting;

import android.content.Context;

import com.bravidor.util.ConverterProvider;

/**
 * The settings of the old test and toolbox screens: the speed unit and its formatters.
 */
public class ActionDispatcher {
    public ActionDispatcher(Context context) {
    }

    public MeterStyleProvider getSettings() {
        return new MeterStyleProvider();
    }

    public ConverterProvider getDispatcherState() {
        return ConverterProvider.getInstance();
    }
}
