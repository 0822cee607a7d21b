/*
 * A lazily created singleton that reports which vendor Android build the device runs. Two checks
 * look up a system property through the nested SystemProperty helper and count any non-empty value
 * as a match. The third check compares Build.MANUFACTURER. Because a failed reflective lookup
 * yields null, the property checks answer false rather than throwing.
 */
package com.bravidor.speedtestmaster.utils;

import android.os.Build;
import android.text.TextUtils;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;

import java.lang.reflect.Method;

public class OSUtil {
    private static final String KEY_COLOROS_VERSION_NAME = "ro.build.version.opporom";
    private static final String KEY_FUNTOUCH_VERSION_NAME = "ro.vivo.os.version";
    private static OSUtil instance;


    /**
     * The unlocked null test avoids taking the lock after the instance exists. The second test
     * inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static OSUtil getInstance() {
        if (instance == null) {
            synchronized (OSUtil.class) {
                if (instance == null) {
                    instance = new OSUtil();
                }
            }
        }
        return instance;
    }

    /**
     * A null value, from a missing property or failed reflection, and an empty value both count as
     * absent.
     */
    private boolean isPropertiesExist(String propertiesName) {
        SystemProperty sp = SystemProperty.newInstance();
        String propertiesValue = sp.getProperty(propertiesName);
        return !TextUtils.isEmpty(propertiesValue);
    }

    public boolean isColorOS() {
        return isPropertiesExist(KEY_COLOROS_VERSION_NAME);
    }

    public boolean isFuntouchOS() {
        return isPropertiesExist(KEY_FUNTOUCH_VERSION_NAME);
    }

    /**
     * Compares the manufacturer string case-insensitively with a fixed name and reads no system
     * property.
     */
    public boolean isMIUI() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static class SystemProperty {
        private SystemProperty() {
        }

        private static SystemProperty newInstance() {
            return new SystemProperty();
        }

        /**
         * Loads the hidden android.os.SystemProperties class by name and invokes its static
         * get(String). The receiver passed to invoke is ignored for a static method. Any
         * reflective or runtime failure returns null.
         */
        private String getProperty(String proName) {
            Class<?> properties;
            try {
                properties = SpeedTestApplication.getInstance()
                        .getClassLoader().loadClass("android.os.SystemProperties");
                Method method = properties.getMethod("get", String.class);
                return (String) method.invoke(properties, proName);
            } catch (Exception e) {
                // ignore
            }
            return null;
        }
    }
}
