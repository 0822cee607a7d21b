/*
 * Tracks the outcome of each test URL during a run and reports those outcomes, or a list of ping
 * URLs, to the server through ApiRepository. addURLResource stores results per URL, isFailedUrl
 * checks them, and clear wipes them. sendResourceCheckReport pairs every configured download and
 * upload URL with its recorded status. A single instance is created lazily through the holder
 * class.
 */
package com.bravidor.speedtestmaster.report;

import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.api.ApiRepository;
import com.bravidor.speedtestmaster.api.RequestBodies;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.model.TestUrlsConfig;
import com.bravidor.speedtestmaster.report.vo.PingTest;
import com.bravidor.speedtestmaster.report.vo.PingTestReportVO;
import com.bravidor.speedtestmaster.report.vo.ResourceCheck;
import com.bravidor.speedtestmaster.report.vo.ResourceCheckReportVO;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.RequestBody;

public final class ReportManager {
    private static final String TAG = "ReportManager";
    //保存URLResource实例<String, URLResource>
    private ConcurrentHashMap<String, URLResource> urlResources = new ConcurrentHashMap<>();

    /**
     * The JVM initialises the holder class only on the first getInstance call, which gives lazy,
     * thread-safe creation without explicit locking.
     */
    private static class SingletonPatternHolder {
        private static final ReportManager reportManager = new ReportManager();
    }

    public static ReportManager getInstance() {
        return SingletonPatternHolder.reportManager;
    }

    /**
     * Resources without a URL are dropped. A later entry for the same URL replaces the earlier
     * one, so the last recorded outcome wins.
     */
    public synchronized void addURLResource(URLResource urlResource) {
        if (urlResource != null) {
            String key = urlResource.getUrl();
            if (!TextUtils.isEmpty(key)) {
                urlResources.remove(key);
                urlResources.put(key, urlResource);
            }
        }
    }

    /**
     * Only an entry marked FAILED counts, and unknown URLs return false. The url must not be null
     * once the map has entries, because ConcurrentHashMap rejects null keys.
     */
    public boolean isFailedUrl(String url) {
        if (!urlResources.isEmpty()) {
            URLResource urlResource = urlResources.get(url);
            if (urlResource != null && urlResource.getValidType() == ValidType.FAILED) {
                LogUtil.d(TAG, "isDownloadFailedUrl: " + url);
                return true;
            }
        }
        return false;
    }

    public synchronized void clear() {
        LogUtil.d(TAG, "clear");
        if (!urlResources.isEmpty()) {
            urlResources.clear();
        }
    }

    /**
     * The report reflects the current TestUrlsConfig and the outcomes recorded at call time;
     * calling clear first would report every URL as UNUSED.
     */
    public void sendResourceCheckReport() {
        ResourceCheckReportVO resourceCheckReport = getResourceCheckReport();
        RequestBody requestBody = RequestBodies.toJsonBody(resourceCheckReport);
        ApiRepository.getInstance().reportSilently(requestBody);
    }

    public void sendPingTestReport(List<String> urls) {
        PingTestReportVO pingTestReportVO = new PingTestReportVO();
        PingTest pingTest = new PingTest();
        pingTest.setResources(urls);
        pingTestReportVO.setPingTest(pingTest);
        RequestBody requestBody = RequestBodies.toJsonBody(pingTestReportVO);
        ApiRepository.getInstance().reportSilently(requestBody);
    }

    private ResourceCheckReportVO getResourceCheckReport() {
        ResourceCheckReportVO resourceCheckReportVO = new ResourceCheckReportVO();
        ResourceCheck resourceCheck = new ResourceCheck();
        TestUrlsConfig testUrlsConfig = SpeedTestApplication.getInstance().getTestUrlsConfig();
        // With no config, or with empty URL lists, the report is sent with the matching resource
        // lists left unset.
        if (testUrlsConfig != null) {
            List<String> downloadUrls = testUrlsConfig.getDownloadUrls();
            if (!CollectionUtils.isEmpty(downloadUrls)) {
                resourceCheck.setResources(getResourceCheckItemList(downloadUrls));
            }
            List<String> uploadUrls = testUrlsConfig.getUploadUrls();
            if (!CollectionUtils.isEmpty(uploadUrls)) {
                resourceCheck.setUploadResources(getResourceCheckItemList(uploadUrls));
            }
        }
        resourceCheckReportVO.setResourceCheck(resourceCheck);
        return resourceCheckReportVO;
    }

    private List<ResourceCheck.Item> getResourceCheckItemList(List<String> urls) {
        List<ResourceCheck.Item> items = new ArrayList<>();
        if (!CollectionUtils.isEmpty(urls)) {
            for (String url : urls) {
                // URLs never recorded are reported as UNUSED. For example, download URLs [a, b]
                // with only a recorded as FAILED give the items (a, 2) and (b, 0).
                URLResource urlResource = urlResources.get(url);
                if (urlResource != null) {
                    items.add(new ResourceCheck.Item(url, urlResource.getValidType().getValue()));
                } else {
                    items.add(new ResourceCheck.Item(url, ValidType.UNUSED.getValue()));
                }
            }
        }
        return items;
    }
}
