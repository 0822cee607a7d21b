/*
 * Runs one latency measurement from two sources submitted to TaskManager: socket pings to up to
 * three hosts, and connectivity probes whose fastest callback time is kept. Each ping task also
 * times the game hosts, and its runnable adds both minimums to shared lists under the instance
 * lock. UiHandler's FINISH message, first sent after four seconds, decides the outcome. It retries
 * each second until a probe has succeeded, then reports the lowest positive ping, or the probe
 * time, with the game minimum. With no probe success by twelve seconds the listener gets onError;
 * stop suppresses any result.
 */
package com.bravidor.speedtestmaster.core.latency;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.core.ResourceUtil;
import com.bravidor.speedtestmaster.core.SpeedUtil;
import com.bravidor.speedtestmaster.core.TaskManager;
import com.bravidor.speedtestmaster.core.connectivity.ConnectivityRunnable;
import com.bravidor.speedtestmaster.core.connectivity.ConnectivityTask;
import com.bravidor.speedtestmaster.model.ConnectivityItem;
import com.bravidor.speedtestmaster.model.TestUrlsConfig;
import com.bravidor.speedtestmaster.notification.EventType;
import com.bravidor.speedtestmaster.notification.NotificationCenter;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LatencySpeedTest {

    private final static String TAG = "LatencySpeedTest";

    /**
     * Connects made per host by each LatencySocketTask, which reports the per-host minimum.
     */
    private final static int PING_LOOP_COUNT = 4;
    /**
     * Upper bound both on ping hosts used and on connectivity items drawn from the configured
     * list.
     */
    private final static int TASK_COUNT = 3;

    private Context mContext;
    private List<Integer> latencyList;
    private List<Integer> gameLatencyList;

    private boolean isStopLatency = false;
    private boolean isTimeout = false;
    /**
     * Delay in milliseconds before the first FINISH check; UiHandler adds 1000 per retry and gives
     * up once it reaches 12000.
     */
    private long duration = 4000L;
    /**
     * Fastest connectivity probe time; stays -1 until a probe callback arrives.
     */
    private long responseTime_204 = -1L;
    /**
     * Set by a probe callback; FINISH will not report a result until it is true.
     */
    private boolean isProbeSuccess;
    private Handler mHandler;
    private TaskManager mTaskManager;
    private OnDetectLatencyListener listener;
    private List<ITestLatency> latencyTaskList;

    public LatencySpeedTest(Context context) {
        mTaskManager = TaskManager.getInstance();
        // The no-argument Handler binds to the constructing thread's Looper, so this object must
        // be built on such a thread, and listener callbacks run there.
        mHandler = new UiHandler();
        mContext = context;
        latencyList = new ArrayList<>();
        gameLatencyList = new ArrayList<>();
        latencyTaskList = new ArrayList<>();
    }

    public void start() {
        // The fallback listener only logs.
        if (listener == null) {
            listener = new OnDetectLatencyListenerImpl();
        }

        mHandler.sendEmptyMessageDelayed(UiHandler.FINISH, duration);

        startPing();

        startConnectivityProbe();
    }

    private void startConnectivityProbe() {
        List<ConnectivityItem> detects = getConnectivityUrls();
        List<ConnectivityItem> selectedItems = new ArrayList<>();
        if (detects.size() > TASK_COUNT) {

            // Indexes come from SpeedUtil.getRandomArray over 0..size-1; a null return leaves
            // selectedItems empty, which the check below covers by taking the whole list.
            int[] indexes = SpeedUtil.getRandomArray(0, detects.size() - 1, TASK_COUNT);
            if (indexes != null) {
                for (int idx : indexes) {
                    selectedItems.add(detects.get(idx));
                }
            }
        } else {
            selectedItems.addAll(detects);
        }

        if (CollectionUtils.isEmpty(selectedItems)) {
            selectedItems.addAll(detects);
        }

        // Bundled detects from ResourceUtil are added on top of the selection in every case.
        selectedItems.addAll(ResourceUtil.getAllConnectivityDetects());

        for (ConnectivityItem item : selectedItems) {
            LogUtil.d(TAG, "Random connectivity url: " + item.getUrl());

            ConnectivityTask connectivity = new ConnectivityTask();
            // Callbacks may arrive in any order; e.g. times 180, then 95, then 120 leave 95.
            ConnectivityRunnable runnable = new ConnectivityRunnable(connectivity, item, (response) -> {
                // Keep the fastest probe response
                if (responseTime_204 <= 0 || response < responseTime_204) {
                    responseTime_204 = response;
                    isProbeSuccess = true;
                    LogUtil.d(TAG, "Process responseTime_204: " + responseTime_204);
                }
            });
            mTaskManager.submit(runnable);
        }
    }

    private void startPing() {
        List<String> pingUrls = getPingUrls();
        List<String> selectedHost = new ArrayList<>();
        // Takes the first TASK_COUNT ping URLs in list order, unlike the random draw used for
        // probes.
        if (pingUrls.size() > TASK_COUNT) {
            selectedHost.addAll(pingUrls.subList(0, TASK_COUNT));
        } else {
            selectedHost.addAll(pingUrls);
        }

        LogUtil.d(TAG, "Filter ping urls: " + Arrays.toString(selectedHost.toArray()));

        // Each task is kept so stop can cancel it, and each one also times every game host, so
        // game hosts are measured once per selected ping host.
        for (String address : selectedHost) {
            ITestLatency latencyTask = new LatencySocketTask();
            latencyTaskList.add(latencyTask);
            TestLatencyRunnable runnable = new TestLatencyRunnable(latencyTask, Arrays.asList(address));
            mTaskManager.submit(runnable);
        }
    }

    private List<String> getPingUrls() {
        List<String> ret = null;
        TestUrlsConfig testUrlsConfig = SpeedTestApplication.getInstance().getTestUrlsConfig();
        if (testUrlsConfig != null) {
            ret = testUrlsConfig.getPingUrls();
        } else {
            ret = ResourceUtil.getPingUrls();
        }
        return ret;
    }

    private List<ConnectivityItem> getConnectivityUrls() {
        List<ConnectivityItem> ret = null;
        TestUrlsConfig testUrlsConfig = SpeedTestApplication.getInstance().getTestUrlsConfig();
        if (testUrlsConfig != null) {
            ret = testUrlsConfig.getConnectivityDetects();
        } else {
            ret = ResourceUtil.getConnectivityDetects();
        }
        return ret;
    }

    public void stop() {

        // Set before anything else so the FINISH below and any late ping results are ignored.
        isStopLatency = true;

        // This FINISH returns at once because of the flag, so stop gives the listener neither a
        // result nor an error.
        mHandler.sendEmptyMessage(UiHandler.FINISH);

        if (!CollectionUtils.isEmpty(latencyTaskList)) {
            for (ITestLatency latency : latencyTaskList) {
                latency.cancelLatencyTest();
            }
            latencyTaskList.clear();
        }

        NotificationCenter.getInstance().postNotification(EventType.STOP_PROBE);
    }

    public void setOnLatencyListener(OnDetectLatencyListener listener) {
        this.listener = listener;
    }

    /**
     * FINISH is the timed check that decides the outcome; ERROR reports failure directly.
     */
    private final class UiHandler extends Handler {

        static final int FINISH = 0;
        static final int ERROR = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH:
                    if (isStopLatency) {
                        return;
                    }

                    // A probe success is required before any result, even when ping results are
                    // already present.
                    if (isProbeSuccess) {
                        if (CollectionUtils.isEmpty(latencyList)) {
                            // No ping runnable has added a result yet, so the probe time is
                            // reported instead.
                            onPingFailed();
                        } else {
                            onPingSuccess();
                        }
                    } else {
                        // Keep waiting for the connectivity probe, up to 12 seconds
                        if (duration >= 12000) {
                            // Makes ping runnables that finish later drop their results.
                            isTimeout = true;
                            if (listener != null) {
                                listener.onError();
                            }
                        } else {
                            // Trace: FINISH runs at 4 s with duration 4000, then at 5, 6 … 12 s;
                            // the run at 12 s sees 12000 and reports the error.
                            mHandler.sendEmptyMessageDelayed(FINISH, 1000);
                            duration += 1000;
                            LogUtil.d(TAG, "connectivity loop: " + duration);
                        }

                    }

                    break;
                case ERROR:
                    LogUtil.d(TAG, "connectivity failed: " + Arrays.toString(latencyList.toArray()));
                    if (listener != null) {
                        listener.onError();
                    }
                    break;
            }
        }
    }

    private void onPingFailed() {
        int avgRecords = 0;
        // Keeps the long-to-int narrowing in range; a value at or above Integer.MAX_VALUE reports
        // 0.
        if (responseTime_204 < Integer.MAX_VALUE) {
            avgRecords = Long.valueOf(responseTime_204).intValue();
        }

        LogUtil.d(TAG, "onPingFailed responseTime_204: " + avgRecords);
        onFinished(avgRecords);
    }

    private synchronized void onPingSuccess() {
        // Set under the same lock the ping runnables use, so no result is added during or after
        // this scan.
        isTimeout = true;
        int minLatency = Integer.MAX_VALUE;
        for (Integer latency : latencyList) {
            if (latency != null && latency > 0 && latency < minLatency) {
                minLatency = latency;
            }
        }
        // An empty list or one with no positive value yields 0 here.
        if (minLatency == Integer.MAX_VALUE) {
            minLatency = 0;
        }

        LogUtil.d(TAG, "min latency: " + minLatency);

        // A non-positive minimum, from no positive result, is replaced by the probe
        // time when one exists.
        if (minLatency <= 0 && responseTime_204 > 0) {
            minLatency = Long.valueOf(responseTime_204).intValue();
        }

        onFinished(minLatency);
    }

    private void onFinished(int avgRecords) {
        AvgResult avgResult = new AvgResult();
        avgResult.setAvgTimeMillis(avgRecords);
        // Computed now, so the game minimum covers only results added up to this point.
        avgResult.setGameAvgTimeMillis(getMinGameLatency());
        if (listener != null) {
            listener.onFinished(avgResult);
        }
    }

    /**
     * Returns Integer.MAX_VALUE when no game result arrived. Unlike onPingSuccess it keeps
     * non-positive values, so game minimums -1, 40 and 55 yield -1.
     */
    private synchronized int getMinGameLatency() {
        if (CollectionUtils.isEmpty(gameLatencyList)) {
            return Integer.MAX_VALUE;
        }

        int minLatency = Integer.MAX_VALUE;
        for (Integer latency : gameLatencyList) {
            if (latency != null && latency < minLatency) {
                minLatency = latency;
            }
        }

        LogUtil.d("game minLatency", "" + minLatency);
        return minLatency;
    }

    /**
     * Runs one ITestLatency and feeds its general and game minimums into the outer lists.
     */
    public class TestLatencyRunnable implements Runnable {

        private ITestLatency testLatency;
        private List<String> addressList;

        public TestLatencyRunnable(ITestLatency testLatency, List<String> addressList) {
            this.testLatency = testLatency;
            this.addressList = addressList;
        }

        @Override
        public void run() {
            // Blocks for every connect to the general and game hosts; an unreachable host alone
            // can take 4 × 1500 = 6000 ms.
            LatencyResult latencyResult = testLatency.getLatency(PING_LOOP_COUNT, addressList);
            if (latencyResult == null) {
                return;
            }
            PingResult pingResult = latencyResult.getGeneralPingResult();
            PingResult gamePingResult = latencyResult.getGamePingResult();

            LogUtil.d(TAG, "TestLatency result: "
                    + " resource: " + Arrays.toString(addressList.toArray()) + " \t"
                    + (pingResult != null ? pingResult.getMinPing() : 0) + ", "
                    + (pingResult != null ? pingResult.getMaxPing() : 0) + ", "
                    + (pingResult != null ? pingResult.getAvgPing() : 0)
            );
            if (pingResult != null) {
                LogUtil.d(TAG, "ping: " + pingResult.getMinPing());
            }

            // Locks the outer instance, shared with onPingSuccess and getMinGameLatency, so the
            // flag check and the adds cannot interleave with a result scan.
            synchronized (LatencySpeedTest.this) {
                if (isTimeout || isStopLatency) {
                    return;
                }
                try {
                    if (pingResult != null) {
                        // A host whose connects all failed adds -1 here; onPingSuccess skips it.
                        latencyList.add(pingResult.getMinPing());
                    }

                    if (gamePingResult != null) {
                        gameLatencyList.add(gamePingResult.getMinPing());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
