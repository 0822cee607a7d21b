package com.bravidor.wifianalysis;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bravidor.speedtest.bean.Record;
import com.bravidor.util.ConverterProvider;

import java.util.Locale;

/**
 * What the old screens remember about recommended apps (opened for download, pushed), the online
 * recommendation lists they were given, and who the user is (country, language).
 */
public class RecommendStateStore {
    private static final String PREFS = "recommend_state";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A meta-data value of the app's manifest, or null.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void setDownloadFlag(Context context, String packageName, boolean opened) {
        prefs(context).edit().putBoolean("download_" + packageName, opened).apply();
    }

    public static boolean isPushed(Context context, String packageName) {
        return prefs(context).getBoolean("pushed_" + packageName, false);
    }

    public static void setPushed(Context context, String packageName, boolean pushed) {
        prefs(context).edit().putBoolean("pushed_" + packageName, pushed).apply();
    }

    /**
     * VPN apps are not offered to users in China.
     */
    public static boolean shouldHideVpn(Context context) {
        return isChinaUser(context);
    }

    public static boolean isChinese(Context context) {
        return "zh".equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The SIM's country, else the locale's, in lower case; empty when neither is known.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        }
        return country == null ? "" : country.toLowerCase(Locale.US);
    }

    /**
     * In China and using Chinese.
     */
    public static boolean isChinaUser(Context context) {
        return "cn".equals(getCountryCode(context)) && isChinese(context);
    }

    /**
     * Which category the result page lists first, by the record's download speed level: 0 games
     * (level 5 and 6), 1 video (4), 2 shopping (3), 3 browsing (2), 4 none is smooth (1, or no
     * download speed).
     */
    public static int getRecommendOrder(Context context, Record record) {
        Float download = record == null ? null : record.getDownloadSpeed();
        int level = download == null ? 1
                : ConverterProvider.getInstance().getRecordFormatter(context).getSpeedLevel(download.intValue());
        return level >= 5 ? 0 : 5 - level;
    }

    /**
     * Keeps an online list (JSON) under its parameter name; anything that is not JSON is dropped.
     */
    public static void saveConfig(Context context, String key, String json) {
        String trimmed = json == null ? "" : json.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            prefs(context).edit().putString("config_" + key, trimmed).apply();
        }
    }

    public static String getConfig(Context context, String key) {
        return prefs(context).getString("config_" + key, null);
    }
}
