/*
 * Measures latency by running a ping test and an HTTP connectivity check side by side and merging
 * them into one LatencyResult. start() launches both. Each callback tests the other test's done
 * flag: it either stores its own outcome (pendingResult or connectivityLatency) or calls
 * notifyResult(). A failed connectivity check calls onFailure() instead, and the stored ping
 * result is then never delivered. Host lists come from the application's TestUrlsConfig when
 * present, otherwise from ConnectivityUrls.
 */
package com.bravidor.speedtestmaster.core.latency;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.core.ConnectivityUrls;
import com.bravidor.speedtestmaster.core.SpeedStatistics;
import com.bravidor.speedtestmaster.core.connectivity.ConnectivityCallback;
import com.bravidor.speedtestmaster.core.connectivity.ConnectivityChecker;
import com.bravidor.speedtestmaster.model.ConnectivityItem;
import com.bravidor.speedtestmaster.model.TestUrlsConfig;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LatencyController {

    private static final String TAG = "LatencyController";

    /**
     * Connectivity time held until the ping finishes; -1 until the check succeeds.
     */
    private long connectivityLatency = -1;

    private ConnectivityChecker connectivityChecker;
    private PingTester pingTester;
    private LatencyResult pendingResult;

    private LatencyListener listener;

    // whichever of ping and connectivity check finishes last reports the combined result
    private boolean pingDone = false;
    private boolean connectivityDone = false;


    public LatencyController() {
        connectivityChecker = new ConnectivityChecker();
        pingTester = new PingTester();
    }

    private List<ConnectivityItem> loadConnectivityItems() {
        TestUrlsConfig testUrlsConfig = SpeedTestApplication.getInstance().getTestUrlsConfig();
        if (testUrlsConfig != null) {
            return testUrlsConfig.getConnectivityDetects();
        } else {
            return ConnectivityUrls.getConnectionItems();
        }
    }

    private List<String> loadPingUrls() {
        TestUrlsConfig testUrlsConfig = SpeedTestApplication.getInstance().getTestUrlsConfig();
        if (testUrlsConfig != null) {
            return testUrlsConfig.getPingUrls();
        } else {
            return ConnectivityUrls.getUploadUrls();
        }
    }

    /**
     * Ping latency wins. When it is 0 or below because no host answered, the connectivity time
     * fills in: 0 becomes 85 after an 85 ms probe. Jitter and loss rate stay as the ping left
     * them.
     */
    private void notifyResult(LatencyResult result, long connectivityLatency) {
        if (result == null) {
            result = new LatencyResult();
        }
        if (result.getLatency() <= 0) {
            result.setLatency(Long.valueOf(connectivityLatency).intValue());
        }
        if (listener != null) {
            listener.onResult(result);
        }
    }

    private void checkConnectivity() {
        List<ConnectivityItem> items = loadConnectivityItems();
        List<ConnectivityItem> filterItems = new ArrayList<>();
        // Longer lists are cut to three items sampled at random. If sampling returns null, the
        // empty check below falls back to the whole list.
        if (items.size() > 3) {
            int[] randomIndex = SpeedStatistics.randomSample(0, items.size() - 1, 3);
            if (randomIndex != null) {
                for (int i : randomIndex) {
                    filterItems.add(items.get(i));
                }
            }
        } else {
            filterItems.addAll(items);
        }

        if (CollectionUtils.isEmpty(filterItems)) {
            filterItems.addAll(items);
        }

        // The default items are appended after the configured ones in every case.
        filterItems.addAll(ConnectivityUrls.getDefaultConnectivityItems());
        connectivityChecker.check(filterItems, new ConnectivityCallback() {
            @Override
            public void onResult(Long connectivityLatency) {
                // Only a positive time counts. The -1 from a check where no probe succeeded goes
                // to onFailure(), whether or not the ping has finished.
                if (connectivityLatency > 0) {
                    if (pingDone) {
                        notifyResult(pendingResult, connectivityLatency);
                    } else {
                        connectivityDone = true;
                        LatencyController.this.connectivityLatency = connectivityLatency;
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure();
                    }
                }

            }
        });
    }

    private void startPing() {
        List<String> urls = loadPingUrls();
        List<String> filterUrls = new ArrayList<>();
        // Unlike the connectivity items, ping hosts are not sampled; the first three are taken in
        // list order.
        if (urls.size() > 3) {
            filterUrls.addAll(urls.subList(0, 3));
        } else {
            filterUrls.addAll(urls);
        }
        LogUtil.d(TAG, "Filter ping urls: " + Arrays.toString(filterUrls.toArray()));
        pingTester.startPing(filterUrls, new PingCallback() {
            @Override
            public void onResult(LatencyResult result) {
                if (connectivityDone) {
                    notifyResult(result, connectivityLatency);
                } else {
                    pingDone = true;
                    pendingResult = result;
                }
            }
        });
    }

    public void setListener(LatencyListener listener) {
        this.listener = listener;
    }

    /**
     * Both tests run asynchronously, so starting the ping first does not make it finish first.
     */
    public void start() {
        startPing();
        checkConnectivity();
    }

    /**
     * Cancels both tests. Their doFinally blocks may still call the callbacks above.
     */
    public void dispose() {
        if (connectivityChecker != null) {
            connectivityChecker.dispose();
        }
        if (pingTester != null) {
            pingTester.dispose();
        }
    }
}
