/*
 * Reads per-interface byte counters from android.net.TrafficStats through reflection and tracks
 * the transmit delta on wlan0 between calls. One lazily built instance holds the previous reading,
 * so every caller shares it.
 */
package com.bravidor.speedtestmaster.core;

import java.lang.reflect.Method;

public class TrafficStatsReader {
    private static Method rxBytesMethod, txBytesMethod;

    // Transmit byte count of the previous read
    private long lastBytes;

    private static class InstanceHolder {
        private static final TrafficStatsReader INSTANCE = new TrafficStatsReader();
    }

    static {
        try {
            // Lookup happens once at class load; on failure the methods stay null, and each read
            // then catches the resulting exception and returns -1.
            Class trafficStatsClazz = Class.forName("android.net.TrafficStats");
            rxBytesMethod = trafficStatsClazz.getDeclaredMethod("getRxBytes", String.class);
            txBytesMethod = trafficStatsClazz.getDeclaredMethod("getTxBytes", String.class);
            rxBytesMethod.setAccessible(true);
            txBytesMethod.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static TrafficStatsReader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private long getTxBytes(String interfaceName) {
        long txByteCount = -1;
        try {
            txByteCount = Long.valueOf(txBytesMethod.invoke(null, interfaceName).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return txByteCount;
    }

    public long getRxBytes(String interfaceName) {
        long rxByteCount = -1;
        try {
            rxByteCount = Long.valueOf(rxBytesMethod.invoke(null, interfaceName).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rxByteCount;
    }

    /**
     * Get bytes transmitted on wlan0 since the previous call.
     * @return transmitted byte count
     */
    public long getDeltaBytes() {
        long deltaBytes;
        long txBytes = getTxBytes("wlan0");
        // A zero baseline means no earlier reading, so the first call returns 0; readings of 1000
        // then 1500 give 0, then 500.
        if (lastBytes == 0){
            lastBytes = txBytes;
        }
        deltaBytes = txBytes - lastBytes;
        // The reading becomes the next baseline, so interleaved callers each see only part of the
        // traffic.
        lastBytes = txBytes;
        return  deltaBytes;
    }

}
