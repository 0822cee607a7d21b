/*
 * Estimates network latency by timing TCP connects to port 80 of each host, several times per
 * host, and returns the result of the fastest responding host. Hosts are measured one after
 * another. cancel stops the loop only after the host in progress finishes.
 */
package com.bravidor.speedtestmaster.core;

import android.content.Context;
import android.util.Log;

import com.bravidor.speedtestmaster.utils.IoUtils;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LatencyTestWithSocketTask implements ITestLatency {
    private boolean cancelled = false;

    public LatencyTestWithSocketTask() {

    }

    /**
     * On the sorted list this returns the smallest positive time. With no positive value it
     * returns the last element read, which is -1 when all pings failed.
     */
    private int firstValidValue(ArrayList<Integer> pingTimes) {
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
     * Non-positive times are left out of both the sum and the count. If none remain, the divisor
     * is 1 and the result is 0.
     */
    private int average(ArrayList<Integer> pingTimes) {
        int count = 0;
        int total = 0;
        for (Integer time : pingTimes) {
            if (time > 0) {
                total += time;
                count++;
            }
        }
        int average = total / (count == 0 ? 1 : count);
        return average;
    }

    @Override
    public LatencyResult measureLatency(Context context, int testCount, int interval, List<String> latencyHosts) {
        // The connect timeout is never below 100 ms: an interval of 50 gives 100, and an interval
        // of 250 gives 250.
        int timeout = interval >= 100 ? interval : 100;
        ArrayList<LatencyResult> latencyResults = new ArrayList<>();
        for (int i = 0; i < latencyHosts.size(); i++) {
            LatencyResult latencyResult = measureHost(latencyHosts.get(i), testCount, timeout);
            latencyResults.add(latencyResult);

            // The host just measured is kept in the results before the loop stops.
            if (cancelled) {
                break;
            }
        }

        if (latencyResults.size() < 1) {
            return null;
        }

        Collections.sort(latencyResults, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareResults((LatencyResult) o1, (LatencyResult) o2);
            }

            // Hosts with a negative latency sort last. For example, latencies 40, -1, 25 become
            // 25, 40, -1, so get(0) is the best valid host when one exists.
            public int compareResults(LatencyResult result1, LatencyResult result2) {
                int diff;
                if (result2.getLatency() < 0) {
                    diff = -1;
                } else if (result1.getLatency() < 0) {
                    diff = 1;
                } else {
                    diff = result1.getLatency() - result2.getLatency();
                }
                return diff;
            }
        });

        Log.d("LatencyTest", "getLatency: " + Arrays.toString(latencyResults.toArray()));
        return latencyResults.get(0);
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    private LatencyResult measureHost(String host, int count, int interval) {
        LatencyResult latencyResult;
        int time;
        // At least one ping is made even when count is zero or negative.
        int loop = Math.max(1, count);
        ArrayList<Integer> pingTimes = new ArrayList<>();
        for (int i = 0; i < loop; i++) {
            time = socketPing(host, interval);
            pingTimes.add(time);
        }

        // Sorting puts failed -1 pings first and the slowest last. For example, pings -1, 30, 12
        // become -1, 12, 30, giving a max of 30, a latency of 12 and an average of 21.
        Collections.sort(pingTimes);
        latencyResult = new LatencyResult();
        latencyResult.setMaxLatency(pingTimes.get(pingTimes.size() - 1));
        latencyResult.setLatency(firstValidValue(pingTimes));
        latencyResult.setAverageLatency(average(pingTimes));

        return latencyResult;
    }

    /**
     * Connects to the host on the default port 80 and returns the time taken in ms, or -1 on failure.
     */
    private int socketPing(String host, int interval) {
        Socket socket = null;
        int latency = -1;
        try {
            socket = new Socket();
            SocketAddress sockAddr = new InetSocketAddress(host, 80);
            long time_start = System.currentTimeMillis();
            // Only the TCP handshake is timed, with interval as the connect timeout, and nothing
            // is sent or read.
            socket.connect(sockAddr, interval);
            long time_cost = System.currentTimeMillis() - time_start;
            latency = Long.valueOf(time_cost).intValue();
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(socket);
        }
        return latency;
    }
}
