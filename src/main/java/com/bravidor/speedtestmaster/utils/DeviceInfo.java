/*
 * Declares device facts and implements them in DeviceInfoImpl, which reads each one from the
 * platform at call time.
 */
package com.bravidor.speedtestmaster.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Facts about the device the app runs on.
 */
public interface DeviceInfo {

    String getOsname();

    String getOsversion();

    String getLanguage();

    class DeviceInfoImpl implements DeviceInfo {

        @Override
        public String getOsname() {
            return "Android";
        }

        @Override
        public String getOsversion() {
            return Build.VERSION.RELEASE;
        }

        @Override
        public String getLanguage() {
            // Returns the default locale's language code, such as "en", not a display name.
            return Locale.getDefault().getLanguage();
        }
    }
}
