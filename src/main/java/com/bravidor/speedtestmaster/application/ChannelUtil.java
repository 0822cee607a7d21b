/*
 * Static channel and locale helpers; isDomestic is fixed to true, so getChannel always returns
 * "cn".
 */
package com.bravidor.speedtestmaster.application;

import android.text.TextUtils;

import java.util.Locale;

public class ChannelUtil {

    public static boolean domesticFlag;
    public static int launchCount;

    public static String getChannel() {
        return isDomestic() ? "cn" : "huawei";

    }

    /**
     * 是否是非中文语言
     */
    public static boolean isNonChineseLocale() {
        // Compares language codes only, so every "zh" locale, whatever its country, counts as
        // Chinese.
        return !TextUtils.equals(Locale.CHINA.getLanguage(), Locale.getDefault().getLanguage());
    }

    public static boolean isDomestic() {
        return true;
    }
}
