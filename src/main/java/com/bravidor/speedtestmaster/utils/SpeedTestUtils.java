package com.bravidor.speedtestmaster.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;

import com.bravidor.speedtestmaster.application.AppConfig;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.SimOperator;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.data.TrafficStatsHelper;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Static helpers of the speed test: device and network facts, parsing and formatting.
 */
public class SpeedTestUtils {

    private static Context app() {
        return SpeedTestApplication.getInstance();
    }

    /**
     * Every progress broadcast that SpeedTestService sends.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.INTENT_FILTER_LATENCY_TEST_START);
        filter.addAction(Constant.INTENT_FILTER_LATENCY_DONE);
        filter.addAction(Constant.INTENT_FILTER_LATENCY_ERROR);
        filter.addAction(Constant.INTENT_FILTER_DOWNLOAD_TEST_START);
        filter.addAction(Constant.INTENT_FILTER_DOWNLOAD_PROCESSING);
        filter.addAction(Constant.INTENT_FILTER_DOWNLOAD_DONE);
        filter.addAction(Constant.INTENT_FILTER_DOWNLOAD_ERROR);
        filter.addAction(Constant.INTENT_FILTER_UPLOAD_TEST_START);
        filter.addAction(Constant.INTENT_FILTER_UPLOAD_PROCESSING);
        filter.addAction(Constant.INTENT_FILTER_UPLOAD_DONE);
        filter.addAction(Constant.INTENT_FILTER_UPLOAD_ERROR);
        filter.addAction(Constant.INTENT_FILTER_TEST_STOP);
        return filter;
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(app(), colorRes);
    }

    public static Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(app(), drawableRes);
    }

    /**
     * Reads raw speed values ("10.50", as the speed formatter writes them) and figures already
     * formatted for display in the current locale ("10,5").
     */
    public static float parseFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return FormatterUtils.parseFloat(value);
        }
    }

    /**
     * 0 when the text is not a whole number.
     */
    public static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static boolean isWifiConnected(Context context) {
        return NetworkOperate.getNetworkType() == Constant.NET_WIFI;
    }

    /**
     * "WIFI", "2G" ... "5G" for a mobile network of that class, "MOBILE" when the class is
     * unknown, "NONE" without a network.
     */
    public static String getNetType() {
        int type = NetworkOperate.getNetworkType();
        if (type == Constant.NET_WIFI) {
            return "WIFI";
        }
        if (type == Constant.NET_MOBILE) {
            switch (NetworkOperate.getTelPhoneNetWorkType()) {
                case NetworkOperate.NETWORK_CLASS_2_G:
                    return "2G";
                case NetworkOperate.NETWORK_CLASS_3_G:
                    return "3G";
                case NetworkOperate.NETWORK_CLASS_4_G:
                    return "4G";
                case NetworkOperate.NETWORK_CLASS_5_G:
                    return "5G";
                default:
                    return "MOBILE";
            }
        }
        return "NONE";
    }

    /**
     * The record's net type for a name that getNetType gave: 2 Wi-Fi, 1 mobile, 0 none.
     */
    public static Short parseNetwork(String network) {
        if (TextUtils.isEmpty(network) || "NONE".equalsIgnoreCase(network)) {
            return Constant.NO_NET;
        }
        return (short) ("WIFI".equalsIgnoreCase(network) ? Constant.NET_WIFI : Constant.NET_MOBILE);
    }

    /**
     * The SSID without the quotes Android puts around it, or "" off Wi-Fi.
     */
    public static String getSSID() {
        return NetworkOperate.getWifiName().replace("\"", "");
    }

    /**
     * The SSID to show; "WiFi" when the name cannot be read.
     */
    public static String getDisplayWifi() {
        String ssid = getSSID();
        return TextUtils.isEmpty(ssid) ? "WiFi" : ssid;
    }

    public static String getSimOperator() {
        return SimOperator.getInstance().getNetOperatorName();
    }

    public static String getCountry(Context context) {
        return ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0).getCountry();
    }

    public static String getUuid() {
        return Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersion() {
        try {
            return app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Wi-Fi channel of a frequency in MHz, or -1 outside the 2.4 and 5 GHz bands.
     */
    public static int getChannel(int frequency) {
        if (frequency == 2484) {
            return 14;
        }
        if (frequency >= 2412 && frequency < 2484) {
            return (frequency - 2412) / 5 + 1;
        }
        if (frequency >= 5170 && frequency <= 5825) {
            return (frequency - 5000) / 5;
        }
        return -1;
    }

    /**
     * The time needed to move size units (KB, MB or GB) at speed bytes per second, as
     * "1h 2min 3s"; "--" without a speed.
     */
    public static String calculateTime(long size, Long speed, String unit) {
        if (speed == null || speed <= 0) {
            return "--";
        }
        long bytes = size * 1024L;
        if ("MB".equalsIgnoreCase(unit)) {
            bytes *= 1024L;
        } else if ("GB".equalsIgnoreCase(unit)) {
            bytes *= 1024L * 1024L;
        }
        long seconds = (long) Math.ceil((double) bytes / speed);
        StringBuilder text = new StringBuilder();
        if (seconds >= 3600) {
            text.append(seconds / 3600).append("h ");
        }
        if (seconds >= 60) {
            text.append(seconds % 3600 / 60).append("min ");
        }
        text.append(seconds % 60).append("s");
        return text.toString();
    }

    public static String formatBytes(long size) {
        return TrafficStatsHelper.INSTANCE.formatTraffic(size);
    }

    /**
     * The network the record was measured on.
     */
    public static String getResultTitle(Record record) {
        if (!TextUtils.isEmpty(record.getNetTypeName())) {
            return record.getNetTypeName();
        }
        return record.getNetType() != null && record.getNetType() == Constant.NET_WIFI ? "WiFi" : "Mobile";
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when a time given as "yyyy-MM-dd..." is today.
     */
    public static boolean isToday(String time) {
        if (TextUtils.isEmpty(time)) {
            return false;
        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(time);
            return isSameDay(date.getTime(), System.currentTimeMillis());
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAllPermissionsGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True while a debug test started through adb is configured.
     */
    public static boolean isAdbTest() {
        return AppConfig.ADB_TEST_ENABLE && AppConfig.sAdbTestType != AppConfig.TEST_NONE;
    }

    public static void openWifi(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void navigateAppMarket(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void rateUs(Activity activity) {
        if (activity != null) {
            MarketUtils.gotoMarket(activity, activity.getPackageName());
        }
    }

    /**
     * GET with the given connect and read timeout; null when the request fails. The caller closes
     * the response.
     */
    public static Response sendRequest(String url, long timeoutMs) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
        try {
            return client.newCall(new Request.Builder().url(url).build()).execute();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The privacy agreement page may be closed without agreeing once the user has agreed to it.
     */
    public static boolean isPrivacyCancelable() {
        return BaseSharedPreferencesUtil.getBoolean("has_grant_gdpr_to_app", false);
    }

    /**
     * True when the URL answers 204 within the timeout, as a connectivity check site does when
     * the internet is reachable. The site's host goes through its host setting (an address, or a
     * base URL).
     */
    public static boolean isHttpResponseCode204(String url, int timeoutMs) {
        Uri uri = Uri.parse(url);
        String host = System.getProperty("host." + uri.getHost(), uri.getHost());
        String base = host.contains("://") ? host : uri.getScheme() + "://" + host;
        try (Response response = sendRequest(base + uri.getPath(), timeoutMs)) {
            return response != null && response.code() == 204;
        }
    }

    /**
     * True when the host (through its host setting) answers an echo within the timeout.
     */
    public static boolean isHostReachable(String host, int timeoutMs) {
        try {
            return InetAddress.getByName(System.getProperty("host." + host, host)).isReachable(timeoutMs);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The mobile network's signal: its level 0 (none) to 4 (great), or its strength in dBm when
     * dbm is true; 0 when no signal is known.
     */
    public static int getSignalStrength(boolean dbm) {
        TelephonyManager telephony = (TelephonyManager) SpeedTestApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        SignalStrength strength = telephony != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? telephony.getSignalStrength() : null;
        if (strength == null) {
            return 0;
        }
        if (!dbm) {
            return strength.getLevel();
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || strength.getCellSignalStrengths().isEmpty() ? 0 : strength.getCellSignalStrengths().get(0).getDbm();
    }

    /** value held within [min, max]; called by fragment/RateDialogFragment and view/RateBoxView. */
    public static int getValidValue(int min, int max, int value) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * True when the location and phone-state permissions are granted; else asks for the missing
     * ones with request code 1024 (answered in activity/SpeedTestActivity) and returns false.
     * Called by fragment/SplashFragment.
     */
    public static boolean checkAndRequestPermission(Activity activity) {
        java.util.List<String> missing = new java.util.ArrayList<>();
        for (String permission : new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.READ_PHONE_STATE}) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        androidx.core.app.ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1024);
        return false;
    }

    /** A meta-data value of the app's manifest, or null (activity/TestResultActivity reads its channel). */
    public static String getMetaData(Context context, String key) {
        try {
            android.os.Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
