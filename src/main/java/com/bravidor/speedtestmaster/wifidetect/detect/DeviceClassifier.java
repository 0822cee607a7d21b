/*
 * Picks a drawable resource for a DeviceInfo by testing its fields in a fixed priority order: this
 * phone's own MAC, then the model description, then the manufacturer text, and finally keywords in
 * the device name. The first test that matches decides the icon, so moving a block changes which
 * icon a device gets. getManufactureIconRes is a smaller variant that looks only at the
 * manufacturer string.
 */
package com.bravidor.speedtestmaster.wifidetect.detect;

import android.text.TextUtils;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.NetworkUtil;
import com.bravidor.speedtestmaster.toolbox.spy.bean.DeviceInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceClassifier {

    /**
     * The pattern is compiled on every call and searched with find, so this is a case-insensitive
     * substring test, not a whole-string match: "Mac" matches both "iMac" and "MacBook-Air".
     */
    private static boolean matches(String text, String pattern) {
        Pattern regex = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE); // 不区分大小写
        Matcher matcher = regex.matcher(text);
        return matcher.find();
    }

    public static int getManufactureIconRes(DeviceInfo deviceInfo) {
        String manufacture = deviceInfo.getManufacture();
        if (!TextUtils.isEmpty(manufacture)) {
            // Unlike the name keywords, these String.contains checks are case-sensitive, so a
            // manufacturer of "computer" in lower case falls through to the "other" icon.
            if (manufacture.contains("Computer")) {
                return R.drawable.ic_default_device_computer_32;
            } else if (manufacture.contains("MOBILE")) {
                return R.drawable.ic_default_device_mobile_72;
            } else {
                return R.drawable.ic_default_device_other_32;
            }
        }
        return R.drawable.ic_default_device_other_32;
    }

    public static int getDeviceIconRes(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return R.drawable.ic_device_default;  // 返回默认图标
        }

        // 1. 手机
        String localMac = NetworkUtil.getLocalMac();
        // The local MAC is compared without a null check on it. A match means the entry is this
        // phone itself, which takes precedence over every other rule.
        if (localMac.equalsIgnoreCase(deviceInfo.getMac())) {
            return R.drawable.ic_device_mobile;
        }

        // The model description is tested before the manufacturer, so a description containing
        // "Router" wins over any vendor text.
        if (!TextUtils.isEmpty(deviceInfo.getModelDescription())) {
            if (deviceInfo.getModelDescription().contains("Router")) {
                return R.drawable.ic_device_router;
            }
        }

        // 2. 厂商
        String manufacture = deviceInfo.getManufacture();
        if (!TextUtils.isEmpty(manufacture)) {
            if (manufacture.contains("Router")) {
                return R.drawable.ic_device_router;
            } else if (manufacture.contains("Computer")) {
                return R.drawable.ic_device_pc;
            } else if (manufacture.contains("MOBILE")) {
                return R.drawable.ic_device_mobile;
            } else if (manufacture.contains("TV")) {
                return R.drawable.ic_device_tv;
            }
        }

        // 3. 设备名
        String devName = deviceInfo.getDeviceName();
        // With no manufacturer match and no name there is nothing left to test, so the default
        // icon is returned.
        if (TextUtils.isEmpty(devName)) {
            return R.drawable.ic_device_default;
        }
        // 电脑
        if (matches(devName, "Mac")
                || matches(devName, "PC")
                || matches(devName, "ThinkPad")) {
            return R.drawable.ic_device_pc;
        }
        // 手机
        if (matches(devName, "Phone")
                || matches(devName, "shouji")
                || matches(devName, "android")) {
            // The phone group is tested before cameras and TVs, so a name such as "android-cam"
            // returns the mobile icon, not the camera icon.
            return R.drawable.ic_device_mobile;
        }
        // 平板
        if (matches(devName, "iPad")
                || matches(devName, "平板")) {
            return R.drawable.ic_device_tablet;
        }
        // 摄像头
        if (matches(devName, "cam")
                || matches(devName, "摄像头")) {
            return R.drawable.ic_device_ip_camera;
        }
        // 智能插座与灯
        if (matches(devName, "plug")) {
            return R.drawable.ic_smart_plugs_lightings;
        }
        // 电视
        if (matches(devName, "TV") || matches(devName, "电视")) {
            return R.drawable.ic_device_tv;
        }
        // 路由器
        if (matches(devName, "netgear")
                || matches(devName, "router")
                || matches(devName, "路由")) {
            return R.drawable.ic_device_router;
        }

        // Reached only when the name matches none of the keyword groups above.
        return R.drawable.ic_device_default;
    }
}
