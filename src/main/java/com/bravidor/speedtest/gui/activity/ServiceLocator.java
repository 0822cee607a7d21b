/*
 * A single static instance and several static getters hand the old screens their helpers. Each
 * getter either delegates to another singleton or builds a fresh object.
 */
package com.bravidor.speedtest.gui.activity;

import com.bravidor.speedtest.gui.activity.share.ShareManager;
import com.bravidor.speedtestmaster.utils.NetworkOperate;
import com.bravidor.util.ConverterProvider;
import com.bravidor.util.TimeFormatter;

/**
 * Where the old screens find the app's services.
 */
public class ServiceLocator {
    private static final ServiceLocator INSTANCE = new ServiceLocator();

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    /**
     * 0 no network, 1 mobile, 2 Wi-Fi.
     */
    public int getNetworkState() {
        return NetworkOperate.getNetworkType();
    }

    /**
     * A new TimeFormatter is built on every call, so no two callers share one.
     */
    public TimeFormatter getDateFormatter() {
        return new TimeFormatter();
    }

    public static ConverterProvider getFormatters() {
        return ConverterProvider.getInstance();
    }

    /**
     * Returns the same ConverterProvider instance as getFormatters.
     */
    public static ConverterProvider getUnitManager() {
        return ConverterProvider.getInstance();
    }

    public static ShareManager getShareManager() {
        return ShareManager.getInstance();
    }
}
