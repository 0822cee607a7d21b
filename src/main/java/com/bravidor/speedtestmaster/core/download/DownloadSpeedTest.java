/*
 * Measures download throughput from the device's received-byte counters rather than from bytes
 * counted by the workers. execute submits one DownloadTask per NetworkTestPolicy core-pool slot to
 * the inherited manager, and all of them write into the shared result. Each getRealTimeSpeed call
 * turns the counter change since the previous call into one speed sample. On Wi-Fi the wlan0
 * interface counter, reached by reflection, is preferred over the device-wide total. shutdown also
 * posts STOP_DOWNLOAD so every worker drops its connection.
 */
package com.bravidor.speedtestmaster.core.download;

import android.net.TrafficStats;

import com.bravidor.speedtestmaster.core.BaseFlowSpeedTest;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.core.NetworkTestPolicy;
import com.bravidor.speedtestmaster.core.SpeedUtil;
import com.bravidor.speedtestmaster.notification.EventType;
import com.bravidor.speedtestmaster.notification.NotificationCenter;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.lang.reflect.Method;

public class DownloadSpeedTest extends BaseFlowSpeedTest {

    private static final String TAG = DownloadSpeedTest.class.getSimpleName();
    private long lastDownloadBytes;
    private static Method rxBytesMethod, txBytesMethod;

    static {
        try {
            Class<?> clz = Class.forName("android.net.TrafficStats");
            rxBytesMethod = clz.getDeclaredMethod("getRxBytes", String.class);
            txBytesMethod = clz.getDeclaredMethod("getTxBytes", String.class);
            rxBytesMethod.setAccessible(true);
            txBytesMethod.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private long getRxBytes(String nic) {
        // -1 means the counter could not be read; callers then fall back to
        // TrafficStats.getTotalRxBytes.
        long rxByte = -1;
        try {
            Object result = rxBytesMethod.invoke(null, nic);
            if (result != null){
                String s = result.toString();
                rxByte = Long.valueOf(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rxByte;
    }

    public static long getTxBytes(String netname){
        long txByte = -1;
        try {
            Object result = txBytesMethod.invoke(null, netname);
            if (result != null) {
                String s = result.toString();
                txByte = Long.valueOf(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return txByte;
    }


    public DownloadSpeedTest(int networkType) {
        super(networkType);
        // Baseline for the first delta in getRealTimeSpeed, read from the same counter it uses.
        long wlanBytes = networkType == Constant.NET_WIFI ? getRxBytes("wlan0") : -1;
        lastDownloadBytes = wlanBytes >= 0 ? wlanBytes : TrafficStats.getTotalRxBytes();
    }

    @Override
    public void execute() {
        int corePoolSize = NetworkTestPolicy.getCorePoolSize(false);
        LogUtil.d(TAG, "corePoolSize: " + corePoolSize);
        for (int i = 0; i < corePoolSize; i++) {
            // Each worker gets its index, which DownloadTask uses to start at a different URL.
            DownloadTask downloadTask = new DownloadTask(this, result, mListener, i);
            manager.submit(downloadTask);
        }
    }

    @Override
    public void shutdown() {
        super.shutdown();
        NotificationCenter.getInstance().postNotification(EventType.STOP_DOWNLOAD);
    }

    @Override
    protected void removeEarlyPreSpeed() {
    }

    @Override
    public long getRealTimeSpeed() {
        long currentDownloadBytes;
        // 2 为 WiFi 网络，优先读取 wlan0 的流量
        if (result.getNetType() == Constant.NET_WIFI) {
            currentDownloadBytes = getRxBytes("wlan0");
            if (currentDownloadBytes < 0) {
                currentDownloadBytes = TrafficStats.getTotalRxBytes();
            }
            LogUtil.d(TAG, "currentDownloadBytes: " + currentDownloadBytes + " lastDownloadBytes: " +lastDownloadBytes +" diff: " + (currentDownloadBytes - lastDownloadBytes) );
        } else {
            currentDownloadBytes = TrafficStats.getTotalRxBytes();
        }

        long traffic = currentDownloadBytes;
        // lastDownloadBytes is replaced after each call, so every sample covers only the interval
        // since the previous call.
        long speed = computeRealTimeSpeed(traffic, lastDownloadBytes);
        lastDownloadBytes = currentDownloadBytes;
        // The log treats speed as bytes per second: it multiplies by 8 and divides by 1024 twice,
        // so 1,310,720 logs as 10.0 Mb/s.
        LogUtil.d(TAG, "ObtainSpeedTask.run getDownloadTraffic speed: " + (speed * 8 / 1024.0 / 1024.0) + "Mb/s");

        return speed;
    }

    @Override
    protected long generateProcedureSpeed() {
        // Up to 10 samples use getProcessedAvg; beyond that, the in-progress value is the same
        // trimmed mean as the final result.
        return speeds.size() > 10 ? generateFinalSpeed(): SpeedUtil.getProcessedAvg(speeds);
    }

    @Override
    protected long generateFinalSpeed() {
        return SpeedUtil.getTrimmedMean(speeds, 0.3f, 0.1f);
    }

    @Override
    protected long getInitialDelay() {
        return 200;
    }
}
