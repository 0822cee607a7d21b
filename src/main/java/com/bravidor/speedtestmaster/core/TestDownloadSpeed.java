/*
 * Drives the download phase of a speed test on top of BaseSpeedTestService. startTasks resets the
 * byte counter and timer and submits a pool of DownloadTask workers. The first onTransferStart
 * then starts periodic sampling with SpeedSampleTask(17), and restartSampling stops the timer and
 * posts STOP_DOWNLOAD on the task manager. startTasks must run before the other two, because they
 * use the Timer it creates.
 */
package com.bravidor.speedtestmaster.core;

import android.content.Context;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.core.download.DownloadTask;
import com.bravidor.speedtestmaster.notification.EventType;
import com.bravidor.speedtestmaster.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 下载测速
 */
public class TestDownloadSpeed extends BaseSpeedTestService {
    private final Context callerContext;

    private List<DownloadTask> tasks = new ArrayList<>();

    public AtomicBoolean started = new AtomicBoolean();

    public TestDownloadSpeed(SpeedTestApplication app, Context context, int netType) {
        super(app, netType, false);
        started.set(false);
        this.callerContext = context;
    }

    public void startTasks() {
        lastTotal = 0;
        timer = new Timer();
        started.set(false);
        int taskCount = NetworkTestPolicy.getCorePoolSize(false);
        // The list is cleared so a repeated start does not keep workers from an earlier run.
        tasks.clear();

        for (int i = 0; i < taskCount; i++) {
            DownloadTask task = new DownloadTask(this, resourceProduct, speedListener, i);

            tasks.add(task);
            taskManager.submit(task);
        }
    }

    @Override
    public void restartSampling() {
        // A cancelled Timer accepts no new schedules, so another sampling round needs startTasks
        // to create a new one.
        timer.cancel();
        timer.purge();
        // Each DownloadTask stops on notification 100006.
        taskManager.submit(() -> NotificationCenter.getInstance().postNotification(EventType.STOP_DOWNLOAD));
    }

    @Override
    public void onTransferStart() {
        // The started flag lets sampling begin once per startTasks call, however many workers
        // report their first transfer; with no network nothing is scheduled.
        if (!started.get()) {
            started.set(true);

            if (resourceProduct.getNetType() != Constant.NO_NET) {
                timer.schedule(new SpeedSampleTask(17), NetworkTestPolicy.DEFAULT_TIMER_PERIOD_TIME,
                        NetworkTestPolicy.DEFAULT_TIMER_PERIOD_TIME);
            }
        }

    }

}
