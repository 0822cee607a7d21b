package com.bravidor.speedtestmaster.utils;

import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public interface DeviceInfo {

    String getOsname();

    String getOsversion();

    class DeviceInfoImpl implements DeviceInfo {

        @Override
        public String getOsname() {
            return "Android";
        }

        @Override
        public String getOsversion() {
            return Build.VERSION.RELEASE;
        }
    }
}
