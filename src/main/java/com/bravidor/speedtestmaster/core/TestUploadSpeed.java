/*
 * Drives the upload phase of a speed test on top of BaseSpeedTestService. startTasks resets the
 * byte counter and timer and submits HttpUploadTask workers, keeping them in a list. The first
 * onTransferStart starts periodic sampling with SpeedSampleTask(18) after twice the default
 * period. restartSampling stops the timer and, on the task manager, cancels the workers of the
 * current round.
 */
package com.bravidor.speedtestmaster.core;

import android.content.Context;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.core.upload.HttpUploadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 上传测速
 */
public class TestUploadSpeed extends BaseSpeedTestService {
    private final Context callerContext;
    /**
     * Read once when the class is first used, so SpeedTestApplication.getInstance() must already be set by then.
     */
    /** Qiniu upload URL; the Qiniu cloud is not reachable from this build, so none is set. */
    public static String uploadUrl;

    /**
     * Path of the installed application package file, taken from the application's
     * ApplicationInfo.
     */
    public static String publicSourceDir = SpeedTestApplication.getInstance().getApplicationInfo().publicSourceDir;

    private List<UploadTask> tasks = new ArrayList<>();


    public AtomicBoolean started = new AtomicBoolean();

    public TestUploadSpeed(SpeedTestApplication app, Context context, int netType) {
        super(app, netType, true);
        started.set(false);
        this.callerContext = context;
    }

    /**
     * Unlike the download side, tasks is not cleared here; restartSampling replaces it with a
     * fresh list instead.
     */
    public void startTasks() {
        lastTotal = 0;
        timer = new Timer();
        started.set(false);
        int taskCount = NetworkTestPolicy.getCorePoolSize(true);

        for (int i = 0; i < taskCount; i++) {
            HttpUploadTask task = new HttpUploadTask(this, resourceProduct, speedListener, i);
            tasks.add(task);
            taskManager.submit(task);
        }
    }

    @Override
    public void restartSampling() {
        timer.cancel();
        timer.purge();
        // The list is swapped before the cancel job is queued, so workers that startTasks adds
        // afterwards go into the new list and are not cancelled by that job.
        final List<UploadTask> oldTasks = tasks;
        tasks = new ArrayList<>();
        taskManager.submit(new Runnable() {
            @Override
            public void run() {
                for (UploadTask task : oldTasks) {
                    task.cancel();
                }
                oldTasks.clear();
            }
        });
    }

    @Override
    public void onTransferStart() {
        if (!started.get()) {
            started.set(true);

            if (resourceProduct.getNetType() != Constant.NO_NET) {
                try {
                    // The first sample waits two periods instead of one; schedule throws if the
                    // timer was already cancelled, and that exception is caught below.
                    timer.schedule(new SpeedSampleTask(18), NetworkTestPolicy.DEFAULT_TIMER_PERIOD_TIME * 2,
                            NetworkTestPolicy.DEFAULT_TIMER_PERIOD_TIME);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
