/*
 * Measures one download or upload speed test by sampling byte counters on a Timer and reporting to
 * an OnDetectSpeedListener. The constructor records the starting counter and time. Transfer tasks
 * then call onTransferStart, also reached through startTimer, which subclasses implement together
 * with restartSampling. Each SpeedSampleTask tick reads a TrafficStats total, the wlan0 receive
 * counter or the ResourceProduct length, and turns the change since the last tick into bytes per
 * second. The mobile branch reports by tick 10 and the Wi-Fi branch at tick 20, after which
 * stopSampling marks the ResourceProduct finished.
 */
package com.bravidor.speedtestmaster.core;

import android.content.Context;
import android.net.TrafficStats;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.utils.NetworkOperate;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

public abstract class BaseSpeedTestService implements OnFlowSpeedListener {
    /**
     * Counts the ticks seen so far. The mobile branch divides it by 10 for progress and the Wi-Fi
     * branch by 20.
     */
    public int tickCount = 0;
    private boolean uploadMode = false;
    public long currentTotal;
    public long lastTotal;
    public Context context;
    public OnDetectSpeedListener speedListener;
    public Timer timer;
    /**
     * Per-tick speeds in bytes per second, handed to the final average or trimmed mean.
     */
    public List<Long> speeds;
    public TaskManager taskManager = TaskManager.getInstance();
    public ResourceProduct resourceProduct = new ResourceProduct();
    /**
     * Counter readings from the previous tick; each tick's speed is the change from these values.
     */
    private long lastRxBytes;
    private long lastTxBytes;
    private long lastTimeMillis;
    private NetworkOperate networkOperate;
    private final SpeedTestApplication app;

    /**
     * Looked up once by reflection when the class loads, and left null if the lookup fails.
     */
    static Method getRxBytesMethod;
    static Method getTxBytesMethod;

    public BaseSpeedTestService(SpeedTestApplication app, int netType, boolean uploadMode) {
        resourceProduct.setFinish(false);
        resourceProduct.setNetType(netType);
        currentTotal = 0;
        lastTotal = currentTotal;
        speeds = new ArrayList<>();
        this.app = app;
        this.uploadMode = uploadMode;
        if (this.uploadMode) {
            // Type 1 upload starts from the device-wide transmitted total, other uploads from the
            // resource byte count, download from the received counter its samples read (wlan0 for
            // type 2 when readable, else the device-wide total).
            lastTxBytes = netType == Constant.NET_MOBILE ? TrafficStats.getTotalTxBytes() : resourceProduct.getLength();
        } else {
            long wlanBytes = netType == Constant.NET_WIFI ? getInterfaceBytes("wlan0") : -1;
            lastRxBytes = wlanBytes >= 0 ? wlanBytes : TrafficStats.getTotalRxBytes();
        }

        // the first sample measures its elapsed time from here
        lastTimeMillis = System.currentTimeMillis();
    }

    static {
        try {
            Class<?> clazz = Class.forName("android.net.TrafficStats");
            getRxBytesMethod = clazz.getDeclaredMethod("getRxBytes", String.class);
            getTxBytesMethod = clazz.getDeclaredMethod("getTxBytes", String.class);
            getRxBytesMethod.setAccessible(true);
            getTxBytesMethod.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Received bytes of the given network interface, or -1 if they cannot be read.
     */
    public static long getInterfaceBytes(String iface) {
        long bytes = -1;
        try {
            // A null method or a non-numeric result throws here, is caught, and leaves the return
            // value at -1.
            Object object = getRxBytesMethod.invoke(null, iface);
            bytes = Long.valueOf(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeedListener(OnDetectSpeedListener listener) {
        speedListener = listener;
    }

    /**
     * Setting finish first stops upload loops that poll isFinish. Cancelling and purging the timer
     * ends further ticks, and the length and lastTotal are zeroed before the subclass restarts.
     * timer must already be set, because cancel is called on it directly.
     */
    protected void stopSampling() {
        resourceProduct.setFinish(true);
        timer.cancel();
        timer.purge();
        resourceProduct.setLength(new AtomicLong(0));
        lastTotal = 0;
        restartSampling();
    }

    public abstract void restartSampling();

    public abstract void onTransferStart();

    /** The transfer tasks start the sampler through this when their first transfer begins. */
    @Override
    public void startTimer() {
        onTransferStart();
    }

    @Override
    public void stopPreTest() {
    }

    /**
     * Runs on the Timer thread once per tick and shares the outer service's counters without
     * locking.
     */
    class SpeedSampleTask extends TimerTask {

        private final int index;

        public SpeedSampleTask(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            tickCount++;
            boolean useAverage = true;
            // NetworkOperate is created once, on the first tick after a context has been set.
            if (networkOperate == null && context != null) {
                networkOperate = new NetworkOperate(context);
            }

            // These trim ratios apply to downloads; uploads switch to 0.5 high and 0.0 low.
            float lowTrimRatio = 0.1F;
            float highTrimRatio = 0.3F;
            switch (resourceProduct.getNetType()) {
                case Constant.NET_MOBILE:
                    currentTotal = resourceProduct.getLength();
                    long mobileBytes = 0L;
                    long mobileSpeed = 0L;

                    if (uploadMode) {
                        mobileBytes = TrafficStats.getTotalTxBytes();
                        long elapsedMillis = System.currentTimeMillis() - lastTimeMillis;
                        // Two ticks in the same millisecond would divide by zero, so the policy's
                        // default period is used instead.
                        if (elapsedMillis == 0) {
                            elapsedMillis = NetworkTestPolicy.DEFAULT_TIMER_PERIOD_TIME;
                        }
                        // This gives bytes per second: 250000 bytes sent over 500 ms yields 1000 *
                        // 250000 / 500 = 500000.
                        mobileSpeed = 1000 * (mobileBytes - lastTxBytes) / elapsedMillis;
                        lastTxBytes = mobileBytes;
                        // At or below the stored speed level threshold, useAverage is cleared and
                        // the trimmed mean is used instead.
                        if (SpeedTestApplication.getInstance().getUploadSpeedLevel() <= NetworkTestPolicy.getSpeedLevelThreshold()) {
                            useAverage = false;
                        }
                    } else {
                        mobileBytes = TrafficStats.getTotalRxBytes();
                        long elapsedMillis = System.currentTimeMillis() - lastTimeMillis;
                        if (elapsedMillis == 0) {
                            elapsedMillis = NetworkTestPolicy.DEFAULT_TIMER_PERIOD_TIME;
                        }
                        mobileSpeed = 1000 * (mobileBytes - lastRxBytes) / elapsedMillis;
                        lastRxBytes = mobileBytes;
                        if (SpeedTestApplication.getInstance().getDownloadSpeedLevel() <= NetworkTestPolicy.getSpeedLevelThreshold()) {
                            useAverage = false;
                        }
                    }
                    // make the next elapsedMillis calculation
                    lastTimeMillis = System.currentTimeMillis();
                    // Every mobile reading is kept, including zero and negative changes.
                    speeds.add(mobileSpeed);
                    speedListener.onProgress(tickCount / 10f, mobileSpeed);
                    lastTotal = currentTotal;
                    // Sampling continues only when this is not the tenth tick and useAverage was
                    // cleared. Otherwise the result is reported and sampling stops on this tick.
                    if (tickCount != 10 && !useAverage) {
                        break;
                    }
                    float finalHighRatio = uploadMode ? 0.5F : highTrimRatio;
                    float finalLowRatio = uploadMode ? 0.0F : lowTrimRatio;
                    speedListener.onFinished(useAverage
                            ? SpeedUtil.getAvg(speeds)
                            : SpeedUtil.getTrimmedMean(speeds, finalHighRatio, finalLowRatio), speeds);
                    stopSampling();
                    break;
                case Constant.NET_WIFI:
                    currentTotal = resourceProduct.getLength();
                    lastTotal = currentTotal;
                    long wifiBytes = 0L;
                    long wifiSpeed = 0L;
                    if (uploadMode) {
                        // Wi-Fi upload speed comes from the shared ResourceProduct length rather
                        // than from system counters.
                        wifiBytes = resourceProduct.getLength();
                        long elapsedMillis = System.currentTimeMillis() - lastTimeMillis;
                        if (elapsedMillis == 0) {
                            elapsedMillis = NetworkTestPolicy.DEFAULT_TIMER_PERIOD_TIME;
                        }
                        wifiSpeed = 1000 * (wifiBytes - lastTxBytes) / elapsedMillis;
                        lastTxBytes = wifiBytes;
                    } else {
                        // fall back to the total received bytes when wlan0 cannot be read
                        wifiBytes = getInterfaceBytes("wlan0");
                        if (wifiBytes < 0) {
                            wifiBytes = TrafficStats.getTotalRxBytes();
                        }
                        long elapsedMillis = System.currentTimeMillis() - lastTimeMillis;
                        if (elapsedMillis == 0) {
                            elapsedMillis = NetworkTestPolicy.DEFAULT_TIMER_PERIOD_TIME;
                        }
                        wifiSpeed = 1000 * (wifiBytes - lastRxBytes) / elapsedMillis;
                        lastRxBytes = wifiBytes;
                    }
                    lastTimeMillis = System.currentTimeMillis();
                    // Only positive speeds are kept, so idle ticks do not pull the result down,
                    // but progress is still reported for them.
                    if (wifiSpeed > 0.01f) {
                        speeds.add(wifiSpeed);
                    }
                    speedListener.onProgress(tickCount / 20f, wifiSpeed);
                    if (uploadMode) {
                        highTrimRatio = 0.5F;
                    }
                    if (uploadMode) {
                        lowTrimRatio = 0.0F;
                    }
                    // Wi-Fi always runs all 20 ticks and always reports the trimmed mean.
                    if (tickCount == 20) {
                        speedListener.onFinished(SpeedUtil.getTrimmedMean(speeds, highTrimRatio, lowTrimRatio), speeds);
                        stopSampling();
                    }
                    break;
            }
        }
    }
}
