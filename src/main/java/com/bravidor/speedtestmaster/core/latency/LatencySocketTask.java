/*
 * Measures latency by timing TCP connects to port 80. getLatency runs getPingResult twice, once
 * for the caller's hosts and once for the configured game hosts. getPingResult calls
 * testHostLatency per host and keeps the host with the lowest non-negative minimum.
 * testHostLatency repeats testLatencyWithSocket and reduces the samples with getMin and
 * getAverage. A failed connect counts as -1 throughout.
 */
package com.bravidor.speedtestmaster.core.latency;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.core.ResourceUtil;
import com.bravidor.speedtestmaster.model.TestUrlsConfig;
import com.bravidor.speedtestmaster.utils.IoUtils;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LatencySocketTask implements ITestLatency {

    private final static String TAG = "LatencySocketTask";

    /**
     * Connect timeout in milliseconds; a host that does not answer within it yields a -1 sample.
     */
    private final static int TIMEOUT = 1500;
    private final static int SOCKET_CONNECT_PORT = 80;

    /**
     * Checked only between hosts, so the host being timed still finishes all its connects; nothing
     * resets it, so later calls on this instance also stop after their first host.
     */
    private boolean isCancelLatency = false;

    public LatencySocketTask() {

    }

    @Override
    public LatencyResult getLatency(int pingNum, List<String> addressList) {
        LatencyResult latencyResult = new LatencyResult();
        PingResult pingResult = getPingResult(pingNum, addressList);
        if (pingResult != null) {
            latencyResult.setGeneralPingResult(pingResult);
        }
        List<String> gamePingUrls = getGamePingUrls();
        PingResult gamePingResult = getPingResult(pingNum, gamePingUrls);
        if (gamePingResult != null) {
            latencyResult.setGamePingResult(gamePingResult);
        }

        return latencyResult;
    }

    /**
     * Remote config wins when present; otherwise the bundled list from ResourceUtil is used.
     */
    private List<String> getGamePingUrls() {
        List<String> gamePingUrls = null;
        TestUrlsConfig testUrlsConfig = SpeedTestApplication.getInstance().getTestUrlsConfig();
        if (testUrlsConfig != null) {
            gamePingUrls = testUrlsConfig.getGamePingUrls();
        } else {
            gamePingUrls = ResourceUtil.getGamePingUrls();
        }
        return gamePingUrls;
    }

    /**
     * Returns null when the list is null or empty, so getLatency leaves that result unset.
     */
    private PingResult getPingResult(int pingNum, List<String> addressList) {
        List<PingResult> pingList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(addressList)) {
            for (String host : addressList) {
                PingResult ping = testHostLatency(host, pingNum);
                pingList.add(ping);
                if (isCancelLatency) {
                    break;
                }
            }
        }

        PingResult targetPing = null;
        if (!CollectionUtils.isEmpty(pingList)) {
            // Failed hosts (negative ping) sort to the end
            Collections.sort(pingList, (p1, p2) -> {
                if (p2.getMinPing() < 0)
                    return -1;

                if (p1.getMinPing() < 0)
                    return 1;

                return p1.getMinPing() - p2.getMinPing();
            });

            // The head is the lowest non-negative minimum, e.g. minimums 40, -1, 25 give 25; if
            // every host failed, it is a -1 result.
            targetPing = pingList.get(0);
        }
        return targetPing;
    }

    @Override
    public void cancelLatencyTest() {
        isCancelLatency = true;
    }

    private PingResult testHostLatency(String host, int pingNum) {
        // At least one connect is made, so the sample list is never empty.
        pingNum = Math.max(1, pingNum);
        ArrayList<Integer> pingList = new ArrayList<>();
        for (int i = 0; i < pingNum; i++) {
            int pingTime = testLatencyWithSocket(host);
            LogUtil.d(TAG, "ping " + host + " rtt:" + pingTime);
            pingList.add(pingTime);
        }

        Collections.sort(pingList);

        PingResult ping = new PingResult();
        int max = -1;
        if (pingList.size() > 0) {
            max = pingList.get(pingList.size() - 1);
        }
        int min = getMin(pingList);
        int avg = getAverage(pingList);
        ping.setMaxPing(max);
        ping.setMinPing(min);
        ping.setAvgPing(avg);

        return ping;
    }

    /**
     * Returns the first positive value of the ascending list, e.g. -1, 30, 45, 60 gives 30; with
     * none positive it returns the last value, so all failures give -1.
     */
    private int getMin(ArrayList<Integer> arrayList) {
        int size = arrayList.size();
        int min = -1;
        for (int i = 0; i < size; i++) {
            min = arrayList.get(i);
            if (min > 0) {
                break;
            }
        }

        return min;
    }

    /**
     * Averages positive samples only: -1, 30, 40, 50 gives 40; with none positive, count is forced
     * to 1 and the result is 0 instead of a division by zero.
     */
    private int getAverage(ArrayList<Integer> arrayList) {
        int total = 0;
        int count = 0;
        for (Integer i : arrayList) {
            if (i > 0) {
                total += i;
                count += 1;
            }
        }

        if (count == 0) {
            count = 1;
        }

        return total / count;
    }

    private int testLatencyWithSocket(String host) {
        int rtt = -1;
        Socket socket = null;
        try {
            socket = new Socket();
            long start = System.currentTimeMillis();
            // A system property named "host." plus the host name replaces the host when set; any
            // connect error or timeout leaves rtt at -1.
            socket.connect(new InetSocketAddress(System.getProperty("host." + host, host), SOCKET_CONNECT_PORT), TIMEOUT);
            long end = System.currentTimeMillis();
            // Wall-clock time of the connect alone; a sub-millisecond connect gives 0, which
            // getMin and getAverage skip.
            rtt = (int) (end - start);
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(socket);
        }
        return rtt;
    }

}
