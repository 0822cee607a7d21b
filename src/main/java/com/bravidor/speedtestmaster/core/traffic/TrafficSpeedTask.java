/*
 * Works out download speed from the device's received-byte counters while DownloadWorker threads
 * generate traffic. startWorkers submits the workers to the inherited executor. Each sampling call
 * turns the counter change since the previous call into a speed, and the collected samples are
 * reduced to a progress value and a final value.
 */
package com.bravidor.speedtestmaster.core.traffic;

import android.net.TrafficStats;

import com.bravidor.speedtestmaster.core.NetworkThreadPolicy;
import com.bravidor.speedtestmaster.core.SpeedSampler;
import com.bravidor.speedtestmaster.core.SpeedStatistics;
import com.bravidor.speedtestmaster.core.TrafficStatsReader;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.util.concurrent.Future;

/**
 * Samples the download speed from the received traffic counters.
 */
public class TrafficSpeedTask extends SpeedSampler {
    private static final String TAG = "TrafficSpeedTask";

    /**
     * Holds the counter value from the previous sample, or the baseline set at construction.
     */
    private long lastRxBytes = 0;

    public TrafficSpeedTask(int threadCount) {
        super(threadCount);
        // Baseline reading from the counter getRealTimeSpeed reads, so the first sample measures
        // only traffic received after construction and not the device's running total.
        long wlanBytes = state.getThreadCount() == 2 ? TrafficStatsReader.getInstance().getRxBytes("wlan0") : -1;
        lastRxBytes = wlanBytes >= 0 ? wlanBytes : TrafficStats.getTotalRxBytes();
    }

    @Override
    protected long getFinalSpeed() {
        // All collected samples go to SpeedStatistics.trimmedMean with the fixed parameters 0.3
        // and 0.1.
        return SpeedStatistics.trimmedMean(speeds, 0.3F, 0.1F);
    }

    @Override
    protected long getProcedureSpeed() {
        // More than 10 samples, for example 11, switches to the final formula; 10 or fewer use the
        // filtered average.
        if (speeds.size() > 10) {
            return getFinalSpeed();
        } else {
            return SpeedStatistics.getFilteredAverage(speeds);
        }
    }

    @Override
    public long getRealTimeSpeed() {
        long currentDownloadBytes;
        // With a thread count of 2, the wlan0 counter is used when it reads non-negative.
        // Otherwise it falls back to the device total, as the constructor does.
        if (state.getThreadCount() == 2) {
            currentDownloadBytes = TrafficStatsReader.getInstance().getRxBytes("wlan0");
            if (currentDownloadBytes < 0) {
                currentDownloadBytes = TrafficStats.getTotalRxBytes();
            }
            LogUtil.d(TAG, "currentDownloadBytes: " + currentDownloadBytes + " lastDownloadBytes: " + lastRxBytes + " diff: " + (currentDownloadBytes - lastRxBytes));
        } else {
            currentDownloadBytes = TrafficStats.getTotalRxBytes();
        }
        long currentSpeed = calcSpeed(currentDownloadBytes, lastRxBytes);

        lastRxBytes = currentDownloadBytes;
        // The log treats the speed as bytes per second: 1,310,720 × 8 / 1024 / 1024 logs as 10
        // Mb/s.
        LogUtil.d(TAG, "ObtainSpeedTask.run getDownloadTraffic speed: " + currentSpeed * 8 / 1024.0 / 1024.0 + "Mb/s");

        return currentSpeed;
    }

    public void startWorkers() {
        // Each worker gets its loop index as threadIndex, this sampler as its Startable owner, and
        // the inherited state and listener, and its Future is kept in futures.
        int corePoolSize = NetworkThreadPolicy.recommendedThreadCount(false);
        LogUtil.d(TAG, "corePoolSize: " + corePoolSize);
        for (int i = 0; i < corePoolSize; i++) {
            Runnable worker = new DownloadWorker(this,
                    state,
                    listener,
                    i);
            Future future = executor.submit(worker);
            futures.add(future);
        }
    }

    @Override
    protected long getInitialDelay() {
        return 200;
    }
}
