/*
 * Tracks download urls seen to succeed or fail in two process-wide sets, each guarded by its own
 * lock, and sends them as a resource-check report. The failed set is also kept in shared
 * preferences. reportToServer snapshots both sets under their locks and marks each url 1 for
 * success and 2 for failure. Configured download urls found in neither set are marked 0.
 * loadInvalidUrls restores the failed set only when it is empty in memory, and saveInvalidUrls
 * writes it back.
 */
package com.bravidor.speedtestmaster.utils;

import android.text.TextUtils;

import com.bravidor.speedtestmaster.application.App;
import com.bravidor.speedtestmaster.core.ErrorDownloadReportTask;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public final class ReportUtil {
    private static Set<String> successUrls = new HashSet<>();
    private static Set<String> failUrls = new HashSet<>();
    private static final Object successLock = new Object();
    private static final Object failLock = new Object();

    /**
     * Null or empty urls are ignored.
     */
    public static void addSuccessUrl(String url) {
        if (TextUtils.isEmpty(url)) return;
        logMessage("success url:" + url);
        synchronized (successLock) {
            successUrls.add(url);
        }
    }

    public static void addFailUrl(String url) {
        if (TextUtils.isEmpty(url)) return;
        logMessage("fail url:" + url);
        synchronized (failLock) {
            failUrls.add(url);
        }
    }

    public static boolean isFailUrl(String url) {
        synchronized (failLock) {
            for (String it : failUrls) {
                if (it.equalsIgnoreCase(url)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void reportToServer() {
        ErrorDownloadReportTask task = ErrorDownloadReportTask.createResourceCheckTask();
        Set<String> successCopy;
        Set<String> failCopy;
        // Copies are taken under each lock, so items are added and the task submitted without
        // holding either lock.
        synchronized (successLock) {
            successCopy = new HashSet<>(successUrls);
        }
        synchronized (failLock) {
            failCopy = new HashSet<>(failUrls);
        }
        // Status: 1 = succeeded, 2 = failed, 0 = neither succeeded nor failed
        for (String url : successCopy) {
            task.addItem(url, 1);
        }
        for (String url : failCopy) {
            // A url in both sets is added twice, with statuses 1 and 2, because Item equality
            // includes the status.
            task.addItem(url, 2);
        }
        // Configured urls already in either snapshot are skipped. This lookup is case-sensitive,
        // unlike isFailUrl.
        for (String url : App.getInstance().getConfig().getDownloadUrls()) {
            if (successCopy.contains(url)) continue;
            if (failCopy.contains(url)) continue;
            task.addItem(url, 0);
        }
        task.submit();
    }

    public static void loadInvalidUrls() {
        // Failures already in memory are kept as they are, and the stored list is not merged in.
        if (failUrls.size() > 0) {
            return;
        }
        String json = com.bravidor.speedtestmaster.utils.SharedPreferenceUtil.getString(App.getInstance(), "invalid_download_urls", "[]");
        try {
            JSONArray jsonArray = new JSONArray(json);
            int len = jsonArray.length();
            if (len < 0) {
                return;
            }
            // More than 100 stored entries wipes the stored list and loads nothing.
            if (len > 100) {
                clearInvalidUrls();
                return;
            }
            synchronized (failLock) {
                for (int i = 0; i < len; i++) {
                    // toString turns non-string array entries into text as well.
                    failUrls.add(jsonArray.get(i).toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void saveInvalidUrls() {
        if (failUrls.size() <= 0) return;
        // Saved as a JSON array under the key that loadInvalidUrls reads. An empty set leaves the
        // stored value unchanged.
        JSONArray array = new JSONArray(failUrls);
        com.bravidor.speedtestmaster.utils.SharedPreferenceUtil.putString(App.getInstance(), "invalid_download_urls", array.toString());
    }

    public static void clearInvalidUrls() {
        com.bravidor.speedtestmaster.utils.SharedPreferenceUtil.putString(App.getInstance(), "invalid_download_urls", "[]");
    }

    /**
     * Does nothing, so the messages from addSuccessUrl and addFailUrl are discarded.
     */
    public static void logMessage(String message) {
    }
}
