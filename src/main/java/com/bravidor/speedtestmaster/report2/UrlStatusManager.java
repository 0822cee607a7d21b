/*
 * Records the latest state of each speed-test URL in a concurrent map and turns it into reports
 * for the backend. Callers record states with updateStatus, ask isDownloadFailed whether a URL was
 * last recorded as failed, and empty the map with clearStatus. reportTestUrls sends every
 * configured download and upload URL with its state, while reportUrlStatus sends a plain URL list.
 * Both reports go out through ApiRepository.reportSilently.
 */
package com.bravidor.speedtestmaster.report2;

import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.api.ApiRepository;
import com.bravidor.speedtestmaster.api.RequestBodies;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.model.TestUrlsConfig;
import com.bravidor.speedtestmaster.report.PingReport;
import com.bravidor.speedtestmaster.report.PingReportData;
import com.bravidor.speedtestmaster.report.ResourceReport;
import com.bravidor.speedtestmaster.report.ResourceReportData;
import com.bravidor.speedtestmaster.utils.LogUtil;

import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class UrlStatusManager {

    private final static String TAG = "UrlStatusManager";

    /**
     * Keyed by URL, holding only the latest status for each URL.
     */
    private ConcurrentHashMap<String, UrlStatus> urlStatusMap = new ConcurrentHashMap<>();

    public static UrlStatusManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final UrlStatusManager INSTANCE = new UrlStatusManager();
    }

    private List<ResourceReportData.ResourceItem> buildUrlStatusList(List<String> urlList) {
        List<ResourceReportData.ResourceItem> resources = new ArrayList<>();
        if (!CollectionUtils.isEmpty(urlList)) {
            for (String url : urlList) {
                // URLs with no recorded status are reported as UNUSED (0). The output therefore
                // has one item per input URL, in input order, duplicates included.
                UrlStatus urlStatus = urlStatusMap.get(url);
                if (urlStatus != null) {
                    ResourceReportData.ResourceItem item = new ResourceReportData.ResourceItem(url, urlStatus.getState().getValue());
                    resources.add(item);
                } else {
                    ResourceReportData.ResourceItem item = new ResourceReportData.ResourceItem(url, UrlState.UNUSED.getValue());
                    resources.add(item);
                }
            }
        }
        return resources;
    }

    private ResourceReport buildTestUrls() {
        ResourceReport report = new ResourceReport();
        ResourceReportData data = new ResourceReportData();
        TestUrlsConfig testUrlsConfig = SpeedTestApplication.getInstance().getTestUrlsConfig();
        // With no config, or with an empty list, the report carries data with no resources set for
        // that direction.
        if (testUrlsConfig != null) {
            List<String> downloadUrls = testUrlsConfig.getDownloadUrls();
            if (!CollectionUtils.isEmpty(downloadUrls)) {
                data.setResources(buildUrlStatusList(downloadUrls));
            }
            List<String> uploadUrls = testUrlsConfig.getUploadUrls();
            if (!CollectionUtils.isEmpty(uploadUrls)) {
                data.setUploadResources(buildUrlStatusList(uploadUrls));
            }
        }
        report.setData(data);
        return report;
    }

    public synchronized void updateStatus(UrlStatus urlStatus) {
        if (urlStatus == null) {
            return;
        }
        String url = urlStatus.getUrl();
        // A newer status replaces any earlier one for the same URL; statuses with a null or empty
        // URL are dropped.
        if (!TextUtils.isEmpty(url)) {
            urlStatusMap.remove(url);
            urlStatusMap.put(url, urlStatus);
        }
    }

    public synchronized void clearStatus() {
        LogUtil.d(TAG, "clear");
        if (!urlStatusMap.isEmpty()) {
            urlStatusMap.clear();
        }
    }

    public boolean isDownloadFailed(String url) {
        // This read takes no lock, so a concurrent update or clear can change the answer right
        // after it returns.
        if (!urlStatusMap.isEmpty()) {
            UrlStatus urlStatus = urlStatusMap.get(url);
            if (urlStatus != null && urlStatus.getState() == UrlState.FAILED) {
                LogUtil.d(TAG, "isDownloadFailedUrl: " + url);
                return true;
            }
        }
        return false;
    }

    public void reportUrlStatus(List<String> urls) {
        PingReport pingReport = new PingReport();
        PingReportData data = new PingReportData();
        // The URLs are sent as given, without their recorded states.
        data.setResources(urls);
        pingReport.setData(data);
        RequestBody requestBody = RequestBodies.toJsonBody(pingReport);
        ApiRepository.getInstance().reportSilently(requestBody);
    }

    public void reportTestUrls() {
        // The report uses the states recorded when it is called. A clearStatus just before it
        // would report every configured URL as UNUSED.
        RequestBody requestBody = RequestBodies.toJsonBody(buildTestUrls());
        ApiRepository.getInstance().reportSilently(requestBody);
    }
}
