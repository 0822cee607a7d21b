/*
 * Wraps one private SharedPreferences file, which is looked up through the application instance on
 * every call. Typed getters and setters sit on top of it, and setters write with commit. Gson
 * layers store objects, string lists and id lists as JSON strings under a key. The remaining
 * methods are named flags built from these: prompts that show once default to true and are set to
 * false, and notification checks compare a stored timestamp with today.
 */
package com.bravidor.speedtestmaster.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;

import java.util.ArrayList;
import java.util.List;

public class BaseSharedPreferencesUtil {

    /**
     * Name of the single preferences file that holds every key below.
     */
    private static final String SP_SPEED_TEST = "speed_test";

    public static final String LOCALE_LANGUAGE = "locale_language";
    /**
     * Private key, so it is read and written only through getDeletedRecordIdList and
     * saveDeletedRecordIdList.
     */
    private static final String DELETED_RECORD_ID = "deleted_record_id";
    public static final String IS_SYNC_HISTORICAL_RECORDS = "is_sync_historical_records";
    public static final String REMOTE_TEST_CONFIG = "remote_test_config";
    /**
     * Read as a millisecond timestamp by isPostMobileConnectedNotification, and likewise
     * WIFI_CONNECTED by isPostWifiConnectedNotification.
     */
    public static final String MOBILE_CONNECTED = "mobile_connected";
    public static final String WIFI_CONNECTED = "wifi_connected";
    public static final String USER_ID = "user_id";
    public static final String REGULAR_USER = "regular_user";
    public static final String FAVORITE_MAC_LIST = "favorite_mac_list";
    public static final String HISTORY_PING_URL_LIST = "history_ping_url_list";
    public static final String TEST_SUCCEED_COUNT = "test_succeed_count";
    public static final String UPGRADE_DIALOG = "upgrade_dialog";
    public static final String TRAFFIC_MONITOR_ENABLE = "traffic_monitor_enable";
    public static final String SPEED_MONITOR_ENABLE = "speed_monitor_enable";
    public static final String REQUEST_PERMISSIONS = "request_permissions";


    /**
     * This is the only getter that checks whether the preferences are available. When they are
     * not, it returns "" rather than defaultValue.
     */
    public static String getString(String key, String defaultValue) {
        if (getSharedPreferences() != null)
            return getSharedPreferences().getString(key, defaultValue);
        else return "";
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        // commit writes to disk synchronously before returning, so the value is persisted when
        // this method ends.
        editor.commit();
    }

    public static long getLong(String key, long defaultValue) {
        return getSharedPreferences().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean contains(String key) {
        return getSharedPreferences().contains(key);
    }

    /**
     * Serialization errors are caught and printed, so on failure nothing is stored and the caller
     * is not told.
     */
    public static <T> void setObject(String key, T object) {
        try {
            String value = new Gson().toJson(object);
            putString(key, value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing or empty value gives null. Otherwise the JSON is parsed, and malformed text makes
     * Gson throw out of this method.
     */
    public static <T> T getObject(String key, Class<T> cls) {
        String json = getString(key, null);
        if (!TextUtils.isEmpty(json)) {
            return new Gson().fromJson(json, cls);
        }
        return null;
    }

    public static String getLocaleLanguage() {
        return getString(LOCALE_LANGUAGE, "");
    }

    public static List<Long> getDeletedRecordIdList() {
        String deleteIdList = getString(DELETED_RECORD_ID, "");
        // A missing key gives "", which Gson parses to null. CollectionUtils.isEmpty counts null
        // as empty, so callers always get a non-null list.
        List<Long> idList = new Gson().fromJson(deleteIdList, new TypeToken<List<Long>>() {
        }.getType());
        if (CollectionUtils.isEmpty(idList)) {
            return new ArrayList<>();
        }
        return idList;
    }

    public static void saveDeletedRecordIdList(List<Long> idList) {
        try {
            String deleteIdList = new Gson().toJson(idList);
            putString(DELETED_RECORD_ID, deleteIdList);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * The default of 0 is the epoch and never today, so this returns true until a timestamp from
     * today is stored.
     */
    public static boolean isPostMobileConnectedNotification() {
        return !DateUtils.isToday(getLong(MOBILE_CONNECTED, 0));
    }

    public static boolean isPostWifiConnectedNotification() {
        return !DateUtils.isToday(getLong(WIFI_CONNECTED, 0));
    }

    public static long readUserId() {
        return getLong(USER_ID, 0);
    }

    public static boolean isRegularUser() {
        return getBoolean(REGULAR_USER, false);
    }

    /**
     * Results are copied into a fresh list, so a missing key, empty text or an empty JSON array
     * all give an empty, non-null list.
     */
    public static List<String> getList(String key) {
        List<String> contentList = new ArrayList<>();
        String content = BaseSharedPreferencesUtil.getString(key, null);
        if (!TextUtils.isEmpty(content)) {
            List<String> list = new Gson().fromJson(content, new TypeToken<List<String>>() {
            }.getType());
            if (!CollectionUtils.isEmpty(list)) {
                contentList.addAll(list);
            }
        }
        return contentList;
    }

    public static void setList(String key, List<String> list) {
        try {
            String json = new Gson().toJson(list);
            BaseSharedPreferencesUtil.putString(key, json);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * This is called anew on every access, so each accessor reads the current file name and mode.
     */
    private static SharedPreferences getSharedPreferences() {
        return SpeedTestApplication.getInstance().getSharedPreferences(SP_SPEED_TEST, Context.MODE_PRIVATE);
    }

    // Prompts the old result and history pages show once (result/SpeedTestResultFragment,
    // fragment/HistoryFragment)

    public static boolean isShowUserSurvey() {
        // Defaults to true, so the survey shows until setUserSurvey stores false. The two
        // premium-dialog pairs below follow the same pattern.
        return getBoolean("show_user_survey", true);
    }

    public static void setUserSurvey() {
        putBoolean("show_user_survey", false);
    }

    public static boolean isShowResultPremiumDialog() {
        return getBoolean("show_result_premium_dialog", true);
    }

    public static void setResultPremiumDialog() {
        putBoolean("show_result_premium_dialog", false);
    }

    public static boolean isShowHistoryPremiumDialog() {
        return getBoolean("show_history_premium_dialog", true);
    }

    public static void setHistoryPremiumDialog() {
        putBoolean("show_history_premium_dialog", false);
    }

    /** The old settings tab marks its localization row as new until the mark has shown once. */
    public static boolean isShowLocalizationTag(Context context) {
        return getBoolean("show_localization_tag", true);
    }

    public static void saveLocalizationTag(Context context) {
        putBoolean("show_localization_tag", false);
    }

    /** True until the old history tab (fragment/HistoryFragment) has fetched a VIP's records once. */
    public static boolean isFirstRun(Context context) {
        return getBoolean("first_run", true);
    }

    public static void saveFirstRun(Context context) {
        putBoolean("first_run", false);
    }

    // Members called by toolbox/wifianalysis/WifiAnalyzeFragment. The location prompt is
    // shown until answered once, under the key the current prompt (locationdialog) uses.
    public static boolean isShowLocationPermissionDialog() {
        return getBoolean("location_dialog", true);
    }

    public static void setLocationPermissionDialog() {
        putBoolean("location_dialog", false);
    }
}
