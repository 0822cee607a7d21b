/*
 * Process-wide singleton that turns the device's cumulative TrafficStats byte counters into
 * amounts since the previous call. It keeps a separate last-seen value for received bytes, for
 * sent bytes and for a sent-bytes baseline, so each getter measures only from its own previous
 * call. A stored value of zero counts as unset, so the first call after start or after a reset
 * returns 0. getTrafficRecord instead reads the cumulative counters for this app's uid.
 */
package com.bravidor.speedtestmaster.service;

import android.net.TrafficStats;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.bean.TrafficRecordVO;

import java.math.BigDecimal;

public class TrafficStatsHelper {

    private long lastRxBytes;
    private long lastTxBytes;

    private long txBytesBaseline;

    private static class Holder {
        /**
         * The instance is created once, on the first getInstance call, through the holder class's
         * initialization.
         */
        private static final TrafficStatsHelper INSTANCE = new TrafficStatsHelper();
    }

    public static TrafficStatsHelper getInstance() {
        return Holder.INSTANCE;
    }

    public TrafficRecordVO getTrafficRecord() {
        TrafficRecordVO vo = new TrafficRecordVO();
        int uid = SpeedTestApplication.getInstance().getApplicationInfo().uid;
        // These are cumulative totals for this app's uid, not deltas.
        vo.setUidRxBytes(TrafficStats.getUidRxBytes(uid));
        vo.setUidTxBytes(TrafficStats.getUidTxBytes(uid));
        return vo;
    }

    /**
     * 下载网速
     */
    public double getDownloadSpeed() {
        long total = TrafficStats.getTotalRxBytes();
        // On the first call the total is stored and the result is 0. For example, totals of
        // 1,000,000 and then 1,002,560 give 2560 bytes, which is 2.5 kB.
        if (lastRxBytes == 0) {
            lastRxBytes = total;
        }
        long rxBytes = total - lastRxBytes;
        lastRxBytes = total;
        // The kB value is rounded half-up to one decimal place.
        return new BigDecimal(rxBytes / 1024d).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

    }

    /**
     * 上传网速
     */
    public double getUploadSpeed() {
        long total = TrafficStats.getTotalTxBytes();
        // Same rule as download: the first call returns 0, and each later call gives the kB sent
        // since the previous call.
        if (lastTxBytes == 0) {
            lastTxBytes = total;
        }
        long txBytes = total - lastTxBytes;
        lastTxBytes = total;
        return new BigDecimal(txBytes / 1024d).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 距上次调用以来的上传流量 (字节)
     *
     * @return - 自上次调用本方法后的发送流量, 基准值被重置后首次调用返回 0
     */
    public long getTxBytesSinceReset() {
        long total = TrafficStats.getTotalTxBytes();
        // A baseline of zero, either initial or after a reset, makes this call store the current
        // total and return 0.
        if (txBytesBaseline == 0) {
            txBytesBaseline = total;
        }
        long txTotal = total - txBytesBaseline;
        txBytesBaseline = total;
        return txTotal;
    }

    /**
     * 重置发送流量基准值
     */
    public void resetTxBytesBaseline() {
        // Zero marks the baseline as unset, so the next getTxBytesSinceReset returns 0 and
        // counting restarts from that point.
        txBytesBaseline = 0;
    }

}
