/*
 * Base for a timed speed measurement: start() schedules 50 samples 200 ms apart after a
 * subclass-chosen delay, each asking the subclass for a realtime speed and reporting progress to
 * the SpeedListener on the Android main thread. When the ticks end or the stream fails, finish()
 * reports a final speed, or an error if nothing was sampled, then stop() disposes the timer and
 * cancels any futures in the futures list. The listener must be set before start(), as finish()
 * and sampleSpeed() call it unchecked.
 */
package com.bravidor.speedtestmaster.core;

import androidx.annotation.CallSuper;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.utils.LogUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public abstract class SpeedSampler implements Startable {
    private static final String TAG = "SpeedSampler";

    protected TestState state;

    protected List<Future> futures = new ArrayList<>();
    protected List<Long> speeds = new ArrayList<>();
    protected TaskExecutor executor;
    protected SpeedListener listener;

    /**
     * Composite of observable disposables
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set on the first start() and never cleared, so each instance runs at most one sampling pass.
     */
    private AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Start of the current sampling interval for calcSpeed; sampleSpeed moves it forward after
     * each read.
     */
    protected long lastSampleTime = System.currentTimeMillis();

    public SpeedSampler(int threadCount) {
        this.executor = TaskExecutor.getInstance();
        this.state = new TestState();
        state.setRunning(false);
        state.setThreadCount(threadCount);
    }

    private void startSampling() {
        // take(50) ends the stream after ticks 0 to 49, about ten seconds after the initial delay;
        // completion, not the count, triggers finish().
        Disposable disposable = Flowable.interval(getInitialDelay(), 200L, TimeUnit.MILLISECONDS)
                .take(50L)
                .onBackpressureBuffer(10000)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    LogUtil.d(TAG, "complete: " + Thread.currentThread().getName());
                    finish();
                })
                .subscribe(count -> {
                    LogUtil.d(TAG, "onNext: " + count);
                    sampleSpeed(count);
                }, error -> {
                    LogUtil.d(TAG, "error: " + Thread.currentThread().getName());
                    finish();
                });
        // stop() sets the composite to null, possibly before start(), so it is rebuilt here.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
        LogUtil.d(TAG, "start disposables.size(): " + disposables.size());
    }

    private void finish() {
        if (!CollectionUtils.isEmpty(speeds)) {
            long finalSpeed = getFinalSpeed();
            listener.onFinish(finalSpeed, speeds);
        } else {
            listener.onError(null);
        }
        reset();
    }

    private void sampleSpeed(Long count) {
        long rtSpeed = getRealTimeSpeed();
        // The speed is read before this timestamp moves, since calcSpeed measures the interval
        // from lastSampleTime.
        lastSampleTime = System.currentTimeMillis();
        LogUtil.d(TAG, "RealTime speed: " + rtSpeed);
        // As rtSpeed is a long, zero or negative readings fail this test and are stored as 1, so
        // every tick adds exactly one sample.
        if (rtSpeed > 0.01F) {
            LogUtil.d(TAG, "Add realtime speed: " + rtSpeed);
            speeds.add(Long.valueOf(rtSpeed));
        } else {
            speeds.add(1L);
        }
        // count runs 0 to 49, so progress goes from 0 to 0.98; it never reaches 1 here.
        float progress = ((float) count) / 50L;
        long endSpeed = getProcedureSpeed();
        LogUtil.d(TAG, "ProcedureSpeed speed: " + endSpeed);
        listener.onProgress(progress, endSpeed);
    }

    private void reset() {
        state.setRunning(true);
        state.setTotalBytes(new AtomicLong(0L));
        stop();
    }

    @Override
    synchronized public void start() {
        if (started.get()) {
            // Running
            return;
        }
        // Avoid double start
        started.set(true);
        if (state.getThreadCount() == 0) {
            return;
        }
        startSampling();
    }

    protected long calcSpeed(long totalBytes, long lastTotalBytes) {
        long duration = System.currentTimeMillis() - lastSampleTime;
        // avoid division by zero
        if (duration == 0) {
            // A zero interval falls back to the 200 ms sampling period. Example: 500,000 new bytes
            // over 200 ms give 500,000 * 1000 / 200 = 2,500,000 bytes/sec.
            duration = 200;
        }
        return (totalBytes - lastTotalBytes) * 1000 / duration;
    }

    public void setListener(SpeedListener listener) {
        this.listener = listener;
    }

    @CallSuper
    public void stop() {
        if (disposables != null) {
            LogUtil.d(TAG, "shutdown disposables.size(): " + disposables.size());
            disposables.dispose();
            disposables = null;
        }
        for (Future future : futures) {
            if (future != null) {
                future.cancel(true);
            }
        }
        futures.clear();
    }

    /**
     * Get income data with rate of bytes/sec.
     *
     * @return byte count
     */
    protected abstract long getRealTimeSpeed();

    /**
     * Get the final speed of the test.
     *
     * @return speed with rate of bytes/sec
     */
    protected abstract long getFinalSpeed();

    /**
     * Get procedure speed.
     *
     * @return speed with rate of bytes/sec
     */
    protected abstract long getProcedureSpeed();

    /**
     * Initial delay to start polling for speed.
     *
     * @return delay in ms
     */
    protected abstract long getInitialDelay();
}
