/*
 * Abstract base for a sampled speed test: once startTimer runs on a result with a network, it
 * samples every 200 ms for 50 ticks on the main thread, keeps distinct positive samples, reports
 * progress, and at the end reports a final speed or an error before resetting and disposing.
 * Subclasses supply the per-tick speed, the initial delay, the running and final reductions, and
 * the trimming of early samples; computeRealTimeSpeed turns byte counters into bytes per second.
 * setOnDetectSpeedListener must be called before startTimer, because ticks and completion call the
 * listener directly.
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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public abstract class BaseFlowSpeedTest implements OnFlowSpeedListener{
	private static final String TAG = "BaseFlowSpeedTest";
	
	protected static final int SPEED_SIZE_THRESHOLD = 10;
    protected OnDetectSpeedListener mListener;
    protected ResourceProduct result;
    protected List<Long> speeds = new ArrayList<>();
    protected TaskManager manager = TaskManager.getInstance();
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Never reset, so sampling starts at most once per instance; a second startTimer does nothing,
     * even after completion.
     */
    private AtomicBoolean isTimerStart = new AtomicBoolean(false);
    /**
     * Time of the previous tick, reset after each sample; set at construction, so the first
     * interval also spans the time before startTimer and the initial delay.
     */
    private long startTestTime = System.currentTimeMillis();
    
    public BaseFlowSpeedTest(int netType){
        this.result = new ResourceProduct();
        this.result.setFinish(false);
        this.result.setNetType(netType);
    }
    
    public abstract void execute();
    
    public void setOnDetectSpeedListener(OnDetectSpeedListener listener){
        this.mListener = listener;
    }
    
    @Override
    public synchronized void startTimer() {
		if (!isTimerStart.get()) {
			isTimerStart.set(true);
			// With no network the timer is marked started but no sampling runs, so the listener
			// gets neither progress nor a result.
			if (result.getNetType() != Constant.NO_NET) {
				doTimingSampling();
			}
		}
    }
    
	public void stopPreTest() {
		
	};
    
    private void doTimingSampling() {
		// take(50) emits ticks 0 to 49, about 10 s after the delay; ticks are handled on the main
		// thread, and completion and error both end in onComplete.
		Disposable disposable = Flowable
				.interval(getInitialDelay(), 200L, TimeUnit.MILLISECONDS).take(50L)
				.onBackpressureBuffer(10000)
				.observeOn(AndroidSchedulers.mainThread())
				.doOnComplete(() -> {
					LogUtil.d(TAG, "complete: " + Thread.currentThread().getName());
					onComplete();
				})
				.subscribe(tick -> {
					LogUtil.d(TAG, "onNext: " + tick);
					onNext(tick);
				}, e -> {
					LogUtil.d(TAG, "error: " + Thread.currentThread().getName());
					onComplete();
				});
		// shutdown nulls the container, so it is recreated here if shutdown ran before the timer
		// started.
		if (disposables == null) {
			disposables = new CompositeDisposable();
		}
		disposables.add(disposable);
		LogUtil.d(TAG, "start disposables.size(): " + disposables.size());
	}

	private void onComplete() {
		// A run that stored no samples is reported as an error with code -1 rather than as a zero
		// speed.
		if (!CollectionUtils.isEmpty(speeds)) {
			long finalSpeed = generateFinalSpeed();
			mListener.onFinished(finalSpeed, speeds);
		} else {
			mListener.onError(new ServiceException(-1));
		}
		// Runs after the listener call: marks the result finished, zeroes its length and disposes
		// the timer.
		stateReset();
	}

	private void onNext(Long tick) {
		long speed = getRealTimeSpeed();
		// Reset right after reading, so each getRealTimeSpeed call measures the interval since the
		// previous tick.
		startTestTime = System.currentTimeMillis();
		LogUtil.d(TAG, "RealTime speed: " + speed);
		// The long is compared as a float, so only speeds of at least 1 are stored; zero or
		// negative readings still lead to a progress report.
		if (speed > 0.01F) {
			// speeds add data begin
			if (!speeds.contains(speed)) {
				LogUtil.d(TAG, "Add realtime speed: " + speed);
				speeds.add(speed);
			}
			removeEarlyPreSpeed();
		}
		// tick runs 0 to 49, so percent goes from 0.0 to 0.98 and never reaches 1 from progress
		// alone; tick 25 gives 0.5.
		float percent = tick / 50.0F;
		long realTimeSpeed = generateProcedureSpeed();
		LogUtil.d(TAG, "ProcedureSpeed speed: " + realTimeSpeed);
		mListener.onProgress(percent, realTimeSpeed);
	}

	protected abstract void removeEarlyPreSpeed();
    
    protected abstract long generateProcedureSpeed();
    
    protected abstract long generateFinalSpeed();
    
    protected abstract long getRealTimeSpeed();

    protected abstract long getInitialDelay();

	/**
	 * Byte delta over the time since the last tick, scaled to per second; a zero gap falls back to
	 * 200 ms. Example: (1,000,000 - 600,000) * 1000 / 200 = 2,000,000 bytes per second.
	 */
	protected long computeRealTimeSpeed(long currentBytes, long lastBytes) {

		long time = System.currentTimeMillis() - startTestTime;
		return (currentBytes - lastBytes) * 1000L / (time == 0 ? 200 : time);
	}

	@CallSuper
	public void shutdown() {
		// After the first call the container is null, so later calls do nothing.
		if (disposables != null) {
			LogUtil.d(TAG, "shutdown disposables.size(): " + disposables.size());
			disposables.dispose();
			disposables = null;
		}
	}

	private void stateReset() {
		result.setFinish(true);
		result.setLength(new AtomicLong(0));
		shutdown();
	}
}
