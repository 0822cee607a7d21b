/*
 * Estimates latency by opening HTTP HEAD connections to each host and timing connect(). It uses
 * the same per-host statistics and best-host choice as the socket-based tester. Hosts are measured
 * in order with a fixed timeout, and cancelled is checked after each host. The measuring helpers
 * are static and need no instance, and every failed ping queues an error report.
 */
package com.bravidor.speedtestmaster.core;

import com.bravidor.speedtestmaster.core.latency.ITestLatency;
import com.bravidor.speedtestmaster.core.latency.LatencyResult;
import com.bravidor.speedtestmaster.report.ErrorReportTask;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LatencyTestWithUrlConnectionTask implements ITestLatency {
    /** Connect timeout of each HEAD request, in ms (the socket tester's). */
    private static final int TIMEOUT = 1500;
    private volatile boolean cancelled = false;

    @Override
    public LatencyResult getLatency(int num, List<String> latencyHosts) {
        ArrayList<LatencyResult> latencyResults = new ArrayList<>();
        StringBuilder latency = new StringBuilder();
        for (int i = 0; i < latencyHosts.size(); i++) {
            // Every host uses the fixed TIMEOUT, since there is no interval parameter here.
            LatencyResult latencyResult = measureHost(latencyHosts.get(i), num, TIMEOUT);
            latencyResults.add(latencyResult);
            if (cancelled) {
                break;
            }
        }

        if (latencyResults.isEmpty()) {
            return null;
        }
        // The best host: the lowest latency, a host that never answered (-1) last.
        Collections.sort(latencyResults, Comparator.comparingInt(
                result -> result.getLatency() < 0 ? Integer.MAX_VALUE : result.getLatency()));
        return latencyResults.get(0);
    }

    @Override
    public void cancelLatencyTest() {
        cancelled = true;
    }

    public static LatencyResult measureHost(String host, int count, int timeoutMillis) {
        LatencyResult latencyResult;
        int time;

        // There is at least one ping per host. For example, pings -1, 80, 40 sort to -1, 40, 80,
        // giving a max of 80, a latency of 40 and an average of 60.
        int loop = Math.max(1, count);
        ArrayList<Integer> pingTimes = new ArrayList<>();
        for (int i = 0; i < loop; i++) {
            time = httpPing(host, timeoutMillis);
            pingTimes.add(time);
        }

        Collections.sort(pingTimes);
        latencyResult = new LatencyResult();
        latencyResult.setMaxLatency(pingTimes.get(pingTimes.size() - 1));
        latencyResult.setLatency(firstValidValue(pingTimes));
        latencyResult.setAverageLatency(average(pingTimes));
        return latencyResult;
    }

    /**
     * Given the sorted list, this returns the smallest positive time, or the last element when
     * none is positive.
     */
    private static int firstValidValue(ArrayList<Integer> pingTimes) {
        int latency = -1;
        for (int i = 0; i < pingTimes.size(); i++) {
            latency = pingTimes.get(i);
            if (latency > 0) {
                return latency;
            }
        }
        return latency;
    }

    /**
     * Averages only positive times, and an all-failed list yields 0 rather than dividing by zero.
     */
    private static int average(ArrayList<Integer> pingTimes) {
        int count = 0;
        int total = 0;
        for (Integer time : pingTimes) {
            if (time > 0) {
                total += time;
                count++;
            }
        }

        return total / (count == 0 ? 1 : count);
    }

    public static int httpPing(String url, int timeoutMillis){
        HttpURLConnection conn = null;
        try {
            final URL pingUrl = new URL("http://" + url);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(pingUrl.openConnection());
            conn.setConnectTimeout(timeoutMillis);
            // No redirect is followed and nothing is read or written, so the timing below spans
            // only connect().
            conn.setInstanceFollowRedirects(false);
            conn.setDoInput(false);
            conn.setDoOutput(false);
            conn.setUseCaches(false);
            conn.setRequestMethod("HEAD");
            conn.setAllowUserInteraction(false);

            long startTime = System.currentTimeMillis();
            conn.connect();
            long elapsed = System.currentTimeMillis() - startTime;

            return Long.valueOf(elapsed).intValue();
        } catch (IOException e) {
            ErrorReportTask.reportError(ErrorReportTask.ERROR_PING_TEST, "tcp ping exception, ping url:" + url, e.getMessage());
            return -1;
        } finally {
            // The connection is dropped after timing, whether or not it succeeded.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
