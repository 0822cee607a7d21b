/*
 * Tracks which download test URLs worked and which failed in two static sets, each guarded by its
 * own lock, and turns them into a ResourceCheck report. The failed set can be stored in shared
 * preferences as a JSON array with save and restored with load. isFailUrl lets callers check a URL
 * against it.
 */
package com.bravidor.speedtestmaster.core.report;

import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.model.TestUrlsConfig;
import com.bravidor.speedtestmaster.report.ValidType;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.SharedPreferenceUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public final class ReportUtil {
    private static final String TAG = "ReportUtil";
    private static final Object successLock = new Object();
    private static final Object failLock = new Object();

    private static Set<String> successUrls = new HashSet<>();
    private static Set<String> failedUrls = new HashSet<>();

    private static final String INVALID_DOWNLOAD_URLS = "invalid_download_urls";

    public static void addSuccessUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        LogUtil.d(TAG, "success url:" + url);

        synchronized (successLock) {
            successUrls.add(url);
        }
    }

    public static void addFailUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        LogUtil.d(TAG, "fail url:" + url);

        synchronized (failLock) {
            failedUrls.add(url);
        }
    }

    /**
     * Matching ignores case and scans the whole set, so a URL recorded with different letter case
     * still counts as failed.
     */
    public static boolean isFailUrl(String url) {
        synchronized (failLock) {
            Iterator<String> iterator = failedUrls.iterator();
            while (iterator.hasNext()) {
                String item = iterator.next();
                if (item.equalsIgnoreCase(url)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Empties only the in-memory set; the stored copy is untouched, and clear resets that one.
     */
    public static void clearFailedUrls() {
        if (!CollectionUtils.isEmpty(failedUrls)) {
            failedUrls.clear();
        }
    }

    /**
     * Reports every success URL as SUCCEEDED and every failed URL as FAILED, then each configured
     * download URL found in neither set as UNUSED; a URL in both sets is listed twice. Nothing is
     * sent without a config or with no download URLs. The locks are taken success first, then
     * fail, so other code holding both must use the same order.
     */
    public static void sendReport() {
        TestUrlsConfig config = SpeedTestApplication.getInstance().getTestUrlsConfig();
        if (config == null) {
            return;
        }

        List<String> urls = config.getDownloadUrls();
        if (urls == null || urls.isEmpty()) {
            return;
        }

        ErrorDownloadReportTask task = ErrorDownloadReportTask.createResourceCheck();

        synchronized (successLock) {
            synchronized (failLock) {
                for (String url : successUrls) {
                    task.addReportUrl(url, ValidType.SUCCEED.getValue());
                }

                for (String url : failedUrls) {
                    task.addReportUrl(url, ValidType.FAILED.getValue());
                }

                for (String url : urls) {
                    // contains is case-sensitive here, unlike isFailUrl.
                    if (successUrls.contains(url) || failedUrls.contains(url))
                        continue;
                    task.addReportUrl(url, ValidType.UNUSED.getValue());
                }
            }
        }

        task.report();
    }

    /**
     * 从本地恢复失败的下载地址。
     */
    public static void load() {
        // Loads only into an empty set, so a second call does not replace the current in-memory
        // results.
        if (failedUrls.size() > 0) {
            return;
        }

        String urls = SharedPreferenceUtil.getStringParam(SpeedTestApplication.getInstance(), INVALID_DOWNLOAD_URLS, "[]");

        try {
            JSONArray array = new JSONArray(urls);
            int length = array.length();
            if (length < 0) {
                return;
            } else if (length > 100) {
                clear();
                return;
            }

            for (int i = 0; i < length; i++) {
                String url = array.get(i).toString();
                failedUrls.add(url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存当前失败的url为json string
     */
    public static void save() {
        // An empty set is not written, so the last saved list remains in preferences.
        if (CollectionUtils.isEmpty(failedUrls)) {
            return;
        }

        JSONArray array = new JSONArray(failedUrls);
        SharedPreferenceUtil.saveStringParam(SpeedTestApplication.getInstance(), INVALID_DOWNLOAD_URLS, array.toString());
    }


    public static void clear() {
        SharedPreferenceUtil.saveStringParam(SpeedTestApplication.getInstance(), INVALID_DOWNLOAD_URLS, "[]");
    }

}
