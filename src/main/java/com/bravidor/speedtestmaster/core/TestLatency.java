/*
 * Measures network latency by probing a list of ping URLs in parallel and reporting the smallest
 * positive result. start arms a Handler timeout and splits the URLs across latency tasks on the
 * shared TaskManager. Each TestLatencyRunnable adds its slice's minimum ping to a synchronized
 * list unless the test has already finished or timed out. LatencyHandler then reports the minimum
 * through onFinished, waits longer in 1 s steps while nothing has arrived, or gives up with
 * onError. The flags are volatile because worker threads read what the handler thread and stop
 * write.
 */
package com.bravidor.speedtestmaster.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.core.latency.AvgResult;
import com.bravidor.speedtestmaster.core.latency.ITestLatency;
import com.bravidor.speedtestmaster.core.latency.LatencyResult;
import com.bravidor.speedtestmaster.core.latency.LatencySocketTask;
import com.bravidor.speedtestmaster.core.latency.OnDetectLatencyListener;
import com.bravidor.speedtestmaster.core.latency.OnDetectLatencyListenerImpl;
import com.bravidor.speedtestmaster.core.latency.PingResult;
import com.bravidor.speedtestmaster.stat.StatAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TestLatency {

    private volatile boolean finished = false;

    /**
     * Set by the handler once it has delivered a result or an error, so late worker results are
     * dropped.
     */
    private volatile boolean timedOut = false;

    /**
     * Initial wait before the first check; it grows by 1000 after each check that finds no
     * results.
     */
    private long timeoutMillis = 4000;

    private List<Integer> latencies = Collections.synchronizedList(new ArrayList<Integer>());

    private List<ITestLatency> latencyTasks = new ArrayList<>();

    private OnDetectLatencyListener listener;

    private TaskManager taskManager = TaskManager.getInstance();

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs
     * TestLatency, so that thread must have one.
     */
    private Handler handler = new LatencyHandler();

    private Context context;

    public TestLatency(Context context) {
        this.context = context;
    }

    public void start() {
        // The default listener ensures the handler always has a listener to call onFinished or
        // onError on.
        if (listener == null) {
            listener = new OnDetectLatencyListenerImpl();
        }
        // The timeout check is armed before any task is submitted.
        handler.sendEmptyMessageDelayed(0, timeoutMillis);

        final List<String> list = loadPingUrls();
        boolean supportSocket = useSocket();
        int taskCount = 6;

        for (int i = 0; i < taskCount; i++) {
            // The six slices split the list with the remainder spread among them, so every URL is
            // probed; with fewer than six URLs some slices are empty.
            int size = list.size() / taskCount;
            ITestLatency testSocket = new LatencySocketTask();
            // With 20 URLs the slices cover indices 0–3, 3–6, 6–10, 10–13, 13–16 and 16–20, since
            // i*20/6 gives 0, 3, 6, 10, 13, 16 and 20.
            int start = i * list.size() / taskCount;
            int end = (i + 1) * list.size() / taskCount;

            if (supportSocket) {
                latencyTasks.add(testSocket);
                taskManager.submit(new TestLatencyRunnable(testSocket, list.subList(start, end), false));
            }

            // Because useSocket returns false, this branch runs for every slice and creates one
            // task per slice with the socket flag set, so every stored ping is scaled.
            if (i % 2 == 0 || !supportSocket) {
                testSocket = new LatencySocketTask();
                latencyTasks.add(testSocket);
                // With sockets enabled, end would span two slices' worth, e.g. size 3 and i=2 give
                // 12, clamped to the list size on the next line.
                end = supportSocket ? ((i + 2) * size) : end;
                end = Math.min(end, list.size());
                taskManager.submit(new TestLatencyRunnable(testSocket, list.subList(start, end), true));
            }

        }
    }

    /**
     * Uses the ping URLs from the app's remote test config when present and non-empty, otherwise
     * the bundled ping_web_array resource; the returned list is never null.
     */
    public List<String> loadPingUrls() {
        List<String> pingUrls = SpeedTestApplication.getInstance().getTestUrlsConfig() != null ?
                SpeedTestApplication.getInstance().getTestUrlsConfig().getPingUrls() : null;
        if (pingUrls == null || pingUrls.isEmpty()) {
            pingUrls = new ArrayList<>();
            pingUrls.addAll(Arrays.asList(context
                    .getResources().getStringArray(R.array.ping_web_array)));
        }
        return pingUrls;
    }

    public void stop() {
        // Set before the tasks are cancelled, so runnables that return afterwards discard their
        // results.
        finished = true;
        handler.sendEmptyMessage(0);
        for (ITestLatency test : latencyTasks) {
            test.cancelLatencyTest();
        }
        latencyTasks.clear();
    }

    public void setListener(OnDetectLatencyListener listener) {
        this.listener = listener;
    }

    public class TestLatencyRunnable implements Runnable {

        private boolean socket = false;

        private ITestLatency task;

        private List<String> urls;

        public TestLatencyRunnable(ITestLatency task, List<String> pingUrls, boolean socket) {
            this.task = task;
            this.urls = pingUrls;
            this.socket = socket;
        }

        @Override
        public void run() {
            LatencyResult latencyResult = task.getLatency(2, urls);
            PingResult result = latencyResult == null ? null : latencyResult.getGeneralPingResult();

            // A result that arrives after the handler has decided, or after stop, cannot change
            // what was already reported.
            if (timedOut || finished) {
                return;
            }
            if (result != null) {
                // Tasks flagged socket have their minimum reduced by scaleLatency before it is
                // stored.
                latencies.add(socket? scaleLatency(result.getMinPing()) : result.getMinPing());
            }
        }
    }

    private final class LatencyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (finished) {
                        return;
                    }

                    // With no results, the checks at 4000, 5000, 6000, 7000 and 8000 ms each
                    // reschedule one second later, and the check at 9000 ms gives up.
                    if (latencies.size() == 0 && timeoutMillis >= 9000) {
                        StatAgent.logEventWithParam(context, "latency_timeout", timeoutMillis + "");

                        timedOut = true;
                        listener.onError();
                    } else if (latencies.size() == 0) {
                        handler.sendEmptyMessageDelayed(0, 1000);
                        timeoutMillis += 1000;
                    } else {
                        StatAgent.logEventWithParam(context, "latency_timeout", timeoutMillis + "");
                        timedOut = true;
                        int min = Integer.MAX_VALUE;
                        synchronized (latencies) {
                            for (Integer l : latencies) {
                                // Null, zero and negative entries are ignored when taking the
                                // minimum.
                                if (l != null && l > 0 && l < min) {
                                    min = l.intValue();
                                }
                            }
                        }

                        // A failed slice's -1 is skipped; if no stored value is positive, 0 is
                        // reported.
                        if (min == Integer.MAX_VALUE) {
                            min = 0;
                        }
                        AvgResult avgResult = new AvgResult();
                        avgResult.setAvgTimeMillis(min);
                        listener.onFinished(avgResult);
                    }

                    break;
                case 1:
                    listener.onError();
                    break;
            }
        }
    }

    /**
     * Divides by 3.5, adds 0.5 and truncates: 35 gives 10.5, stored as 10; 12 gives about 3.93,
     * stored as 3.
     */
    private int scaleLatency(int latency) {
        return (int) (((float) latency) / 3.5f + 0.5f);
    }

    /**
     * Returns false, so start never creates the per-slice tasks with the socket flag cleared.
     */
    private boolean useSocket() {
        return false;
    }

}
