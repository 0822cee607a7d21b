/*
 * Drives the upload phase of the speed test by starting one HttpUploadTask per core pool slot,
 * with all tasks sharing this object's result and listener. The base class samples
 * getRealTimeSpeed periodically: on mobile it uses the device-wide transmit byte counter,
 * otherwise the byte total that the tasks credit to the result. Speeds gathered before the tasks
 * end their pre-upload phase are copied into an ordered set, so removeEarlyPreSpeed can drop the
 * oldest of them from the sample list. shutdown broadcasts STOP_UPLOAD to cancel every task.
 */
package com.bravidor.speedtestmaster.core.upload;

import android.net.TrafficStats;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.core.BaseFlowSpeedTest;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.core.NetworkTestPolicy;
import com.bravidor.speedtestmaster.core.SpeedUtil;
import com.bravidor.speedtestmaster.notification.EventType;
import com.bravidor.speedtestmaster.notification.NotificationCenter;
import com.bravidor.speedtestmaster.utils.LogUtil;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class UploadSpeedTest extends BaseFlowSpeedTest {
    private static final String TAG = UploadSpeedTest.class.getSimpleName();
    /**
     * -1 marks that no baseline has been taken yet; the first mobile sample uses it to seed the
     * counter.
     */
    private long lastUploadBytes = -1;
    private Set<Long> preSpeedSet;
    private static final int TIMER_DELAY_TIME = 500;
    public UploadSpeedTest(int netType) {

        super(netType);
        // For Wi-Fi the baseline is the result's current byte total, so the first sample already
        // yields a difference.
        if(result.getNetType() == Constant.NET_WIFI) {
            LogUtil.d(TAG, "init lastUploadBytes");
            lastUploadBytes = result.getLength();
        }
        preSpeedSet = new LinkedHashSet<>();
    }

    @Override
    public void execute() {
        // Task ids 0..n-1 set each task's starting offset in its URL list.
        int corePoolSize = NetworkTestPolicy.getCorePoolSize(true);
        LogUtil.d(TAG, "corePoolSize: " + corePoolSize);
        for (int i = 0; i < corePoolSize; i++) {
            HttpUploadTask httpUploadTask = new HttpUploadTask(this, result, mListener, i);
            manager.submit(httpUploadTask);
        }
    }

    @Override
    public void shutdown(){
        super.shutdown();
        // Every HttpUploadTask listens for this event and cancels itself, closing its open
        // connection.
        NotificationCenter.getInstance().postNotification(EventType.STOP_UPLOAD);
    }

    @Override
    protected long getInitialDelay() {
        return TIMER_DELAY_TIME;
    }

    @Override
    public long getRealTimeSpeed() {
        long currentUploadBytes;
        long diffValue;
        if (result.getNetType() == Constant.NET_MOBILE ) {
            // The device-wide counter includes traffic from other apps, unlike the result length
            // used on Wi-Fi.
            currentUploadBytes = TrafficStats.getTotalTxBytes();
            if(lastUploadBytes == -1){
                // 初始化数据
                lastUploadBytes = currentUploadBytes;
                // The first mobile sample only records the baseline and reports zero speed.
                return 0L;
            }
        }else {
            currentUploadBytes = result.getLength();
        }

        LogUtil.d(TAG, "currentUploadBytes: " + currentUploadBytes + " lastUploadBytes: " + lastUploadBytes
                + " diff: " + (currentUploadBytes - lastUploadBytes));
        diffValue = computeRealTimeSpeed(currentUploadBytes, lastUploadBytes);
        // Moving the baseline forward makes each sample measure only the bytes sent since the
        // previous one.
        lastUploadBytes = currentUploadBytes;
        LogUtil.d(TAG, "ObtainSpeedTask.run getUploadTraffic speed: " +
                (diffValue * 8d / 1024d / 1024d) + "Mb/s");
        return diffValue;
    }

    @Override
    protected long generateProcedureSpeed() {
        return SpeedUtil.getProcessedAvg(speeds);
    }

    @Override
    protected long generateFinalSpeed() {
        return SpeedUtil.getTrimmedMean(speeds, 0.5F, 0.0F);
    }

    @Override
    public void stopPreTest() {
        if (!CollectionUtils.isEmpty(speeds)) {
            LogUtil.d("SpeedTest", "speeds init elements: " + Arrays.toString(speeds.toArray()));
            // Each task may call this once; because it is a set, a speed value already present is
            // not added again.
            preSpeedSet.addAll(speeds);
            LogUtil.d("SpeedTest", "preSpeeds init elements: " + Arrays.toString(preSpeedSet.toArray()));
        }
    }

    /**
     * 移除最早记录的一个预测试速度
     */
    @Override
    protected void removeEarlyPreSpeed() {
        if (!CollectionUtils.isEmpty(preSpeedSet)) {
            // LinkedHashSet iterates in insertion order, so the first element is the earliest
            // pre-test speed still kept.
            long removedData = preSpeedSet.iterator().next();
            LogUtil.d(TAG, "removed preSpeeds: " + preSpeedSet.iterator().next());
            // The value is removed from the speed samples too, so it no longer counts toward the
            // procedure or final speed.
            speeds.remove(removedData);
            preSpeedSet.remove(removedData);
            LogUtil.d("SpeedTest", "preSpeeds remain elements: " + Arrays.toString(preSpeedSet.toArray()));
        }
    }
}
