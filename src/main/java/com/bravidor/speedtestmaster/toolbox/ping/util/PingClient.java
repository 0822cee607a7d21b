package com.bravidor.speedtestmaster.toolbox.ping.util;

import android.text.TextUtils;

import com.bravidor.speedtestmaster.utils.IoUtils;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the system ping command once per call and reads its summary lines.
 */
public class PingClient {
    private static final String TAG = "PingClient";

    /**
     * Echo requests sent per call.
     */
    private static final int COUNT = 1;

    /**
     * Seconds ping waits in total before it gives up.
     */
    private static final int TIMEOUT_SECONDS = 2;

    private static final Pattern PACKET_LOSS = Pattern.compile("([\\d.]+)% packet loss");
    // "rtt min/avg/max/mdev = 12.1/12.1/12.1/0.0 ms" or "round-trip min/avg/max = ..."
    private static final Pattern MIN_RTT = Pattern.compile("min/avg/max\\S* = ([\\d.]+)/");

    /**
     * Takes a host name, an IP or a URL (its scheme, port and path are dropped). Returns what ping
     * printed, or null when the command could not run.
     */
    public static String ping(String url) {
        String host = toHost(url);
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        BufferedReader reader = null;
        Process process = null;
        try {
            // Each target host has its host setting; a run on this machine points it at loopback.
            process = new ProcessBuilder("ping", "-c", String.valueOf(COUNT), "-w", String.valueOf(TIMEOUT_SECONDS),
                    System.getProperty("host." + host, host))
                    .redirectErrorStream(true)
                    .start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder output = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
            }
            process.waitFor();
            return output.toString();
        } catch (Exception e) {
            LogUtil.d(TAG, "ping " + host + " failed: " + e);
            return null;
        } finally {
            IoUtils.closeQuietly(reader);
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Percent of packets lost, e.g. 0 when every reply came back; -1 when the output has no
     * packet loss line.
     */
    public static float getPacketLoss(String result) {
        return find(PACKET_LOSS, result);
    }

    /**
     * Smallest round-trip time in ms; -1 when the output has no round-trip summary.
     */
    public static float getMinRtt(String result) {
        return find(MIN_RTT, result);
    }

    private static float find(Pattern pattern, String result) {
        if (TextUtils.isEmpty(result)) {
            return -1f;
        }
        Matcher matcher = pattern.matcher(result);
        if (matcher.find()) {
            try {
                return Float.parseFloat(matcher.group(1));
            } catch (NumberFormatException e) {
                return -1f;
            }
        }
        return -1f;
    }

    private static String toHost(String url) {
        if (url == null) {
            return null;
        }
        String host = url.trim();
        int schemeEnd = host.indexOf("://");
        if (schemeEnd >= 0) {
            host = host.substring(schemeEnd + 3);
        }
        int pathStart = host.indexOf('/');
        if (pathStart >= 0) {
            host = host.substring(0, pathStart);
        }
        int portStart = host.indexOf(':');
        // Only an IPv4 address or a name carries a single colon before its port.
        if (portStart >= 0 && portStart == host.lastIndexOf(':')) {
            host = host.substring(0, portStart);
        }
        return host;
    }
}
