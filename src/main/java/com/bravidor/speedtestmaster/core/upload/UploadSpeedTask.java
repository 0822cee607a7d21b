/*
 * Derives upload speed from transmitted-byte counters while worker threads generate traffic.
 * startThreads submits UploadTask workers to the inherited executor and records their futures.
 * Each real-time sample divides the bytes sent by the milliseconds since lastSampleTime. The
 * collected speeds are reduced by a filtered average during the test and by a trimmed mean at the
 * end.
 */
package com.bravidor.speedtestmaster.core.upload;

import com.bravidor.speedtestmaster.core.NetworkThreadPolicy;
import com.bravidor.speedtestmaster.core.SpeedSampler;
import com.bravidor.speedtestmaster.core.SpeedStatistics;
import com.bravidor.speedtestmaster.core.TrafficStatsReader;
import com.bravidor.speedtestmaster.service.TrafficStatsHelper;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.util.concurrent.Future;

public class UploadSpeedTask extends SpeedSampler {

    private static final String TAG = "UploadSpeedTask";

    public UploadSpeedTask(int threadCount) {
        super(threadCount);
        // Resets the transmit-byte baseline that computeSpeed later reads back through
        // getTxBytesSinceReset, before any sample is taken.
        TrafficStatsHelper.getInstance().resetTxBytesBaseline();
    }

    private long computeSpeed() {
        long timeDiff = System.currentTimeMillis() - lastSampleTime;
        // A zero interval would divide by zero below, so 200 ms is assumed instead.
        if (timeDiff == 0) {
            timeDiff = 200;
        }
        long totalTxBytesDiff;
        // With exactly two threads (3G) wlan0's per-sample delta is used. It falls back to the
        // bytes sent since the previous sample when wlan0 carried none, as on mobile data.
        if (state.getThreadCount() == 2) {
            totalTxBytesDiff = TrafficStatsReader.getInstance().getDeltaBytes();
            if (totalTxBytesDiff <= 0) {
                totalTxBytesDiff = TrafficStatsHelper.getInstance().getTxBytesSinceReset();
            }
        } else {
            totalTxBytesDiff = TrafficStatsHelper.getInstance().getTxBytesSinceReset();
        }
        LogUtil.d(TAG, "totalTxBytesDiff: " + totalTxBytesDiff + "interval" + timeDiff);
        // Bytes per second: 50,000 bytes over 200 ms gives 50,000 * 1000 / 200 = 250,000.
        return totalTxBytesDiff * 1000 / timeDiff;
    }

    @Override
    protected long getFinalSpeed() {
        // Passes 0.158 as both trim arguments, so the low and high ends of the speed list are
        // treated alike.
        return SpeedStatistics.trimmedMean(speeds, 0.158f, 0.158f);
    }

    @Override
    protected long getProcedureSpeed() {
        return SpeedStatistics.getFilteredAverage(speeds);
    }

    @Override
    public long getRealTimeSpeed() {
        long speed = computeSpeed();
        // 实时波动速度
        LogUtil.d(TAG, "ObtainSpeedTask.run getUploadTraffic speed: " + (speed*8) / 1024.0 / 1024.0 + "Mb/s");
        return speed;
    }

    @Override
    protected long getInitialDelay() {
        return 500;
    }

    public void startThreads() {
        // The worker count comes from NetworkThreadPolicy here, not from the constructor's
        // threadCount.
        int corePoolSize =
                NetworkThreadPolicy.recommendedThreadCount(true);
        LogUtil.d(TAG, "corePoolSize: " + corePoolSize);

        // 根据最大线程数,来建立task数
        for (int i = 0; i < corePoolSize; i++) {
            // Index i becomes the worker's startIndex, so with three URLs worker 1 begins at the
            // second one.
            UploadTask uploadTask = new UploadTask(this, state, listener, i);
            Future<?> uploadFuture = executor.submit(uploadTask);
            futures.add(uploadFuture);
        }
    }
}
