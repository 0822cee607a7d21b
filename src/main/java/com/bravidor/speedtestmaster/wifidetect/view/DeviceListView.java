/*
 * A scan view that starts scanning on its own once laid out, shows the devices found and ends the
 * scan in step with a progress animation. The scan ends in one of two ways, and both lead to
 * onScanFinished. Either the animator reaches its maximum, or WifiDetector reports completion. A
 * completion past 80% ends the scan at once, and an earlier one sets scanFinished so the animator
 * jumps ahead once it passes 80%. While the scanning flag is set, the view also takes all touches.
 */
package com.bravidor.speedtestmaster.wifidetect.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.toolbox.spy.bean.DeviceInfo;
import com.bravidor.speedtestmaster.toolbox.spy.sort.SpyComparatorImpl;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.wifidetect.adapter.DeviceListAdapter;
import com.bravidor.speedtestmaster.wifidetect.adapter.ToolEntryAdapter;
import com.bravidor.speedtestmaster.wifidetect.detect.DetectListener;
import com.bravidor.speedtestmaster.wifidetect.detect.ProgressListener;
import com.bravidor.speedtestmaster.wifidetect.detect.ToolType;
import com.bravidor.speedtestmaster.wifidetect.detect.WifiDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs a device scan and shows a 30 s progress bar. It collects devices by IP and lists them
 * unsorted while scanning and sorted once the scan ends, followed by the premium entry row until
 * unlockForVip.
 */
public class DeviceListView extends LinearLayout {

    private RecyclerView deviceRecycler;
    private DeviceListAdapter deviceAdapter;
    private ToolEntryAdapter toolEntryAdapter;
    private ConcatAdapter concatAdapter;
    private WifiDetector scanner;
    private ProgressBar progressBar;
    private ValueAnimator progressAnimator;
    private ProgressListener spyListener;
    private String sourceType;
    /**
     * Keyed by IP in discovery order, so the live list shows devices in the order they were found,
     * with one row per IP.
     */
    private Map<String, DeviceInfo> devices = new LinkedHashMap<>();
    /**
     * True from startDetect until the scan finishes or stopDetect runs. onComplete and touch
     * interception check it.
     */
    private boolean scanning = false;
    /**
     * Set when the detector completes before the bar reaches 80%. The animator's update listener
     * checks it.
     */
    private boolean scanFinished = false;

    public DeviceListView(Context context) {
        super(context);
        initView(context);
    }

    public DeviceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Reached either from the animator hitting max or from onProgressFull. The count goes to the
     * listener before the list is re-sorted by SpyComparatorImpl.
     */
    private void onScanFinished() {
        // On the path where the animator reaches its maximum, scanning is still true here, so
        // stopDetect also stops the detector.
        stopDetect();
        scanning = false;
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }
        if (spyListener != null) {
            spyListener.onScanCompleted(devices.size());
        }
        ArrayList<DeviceInfo> deviceInfoList = new ArrayList<>(devices.values());
        Collections.sort(deviceInfoList, new SpyComparatorImpl());
        deviceAdapter.setDevices(deviceInfoList);
    }

    private void onProgressFull() {
        int max = progressBar.getMax();
        // setProgress with animation exists only from API 24 on, so older devices jump to the
        // maximum without animating.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(max, true);
        } else {
            progressBar.setProgress(max);
        }
        // Removing the listener keeps the animator from moving the bar or ending the scan a second
        // time. The null field makes the next startProgressAnimation build a new animator.
        if (progressAnimator != null) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator = null;
        }
        // The half-second delay lets the full bar show before onScanFinished hides it.
        postDelayed(() -> onScanFinished(), 500);
    }

    public boolean isDetecting() {
        return scanning;
    }

    private void resetScan() {
        devices.clear();
        deviceAdapter.clearDevices();
        progressBar.setVisibility(VISIBLE);
        startProgressAnimation();
    }

    private void startProgressAnimation() {
        if (progressAnimator == null) {
            // Runs from 1 to the bar's maximum over 30 seconds, which caps the scan length. With a
            // maximum of 100, the 80% mark is passed about 24 seconds in.
            progressAnimator = ValueAnimator.ofInt(1, progressBar.getMax()).setDuration(30 * 1000);
            progressAnimator.addUpdateListener(valueAnimator -> {
                int progress = (int) valueAnimator.getAnimatedValue();
                int max = progressBar.getMax();
                // Once the scan is done, jump to the end as soon as 80% is passed
                if (scanFinished && progress > max * 0.8) {
                    onProgressFull();
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(progress, true);
                } else {
                    progressBar.setProgress(progress);
                }
                // Reaching the maximum with no earlier completion ends the scan after the full 30
                // seconds.
                if (progress == progressBar.getMax()) {
                    onScanFinished();
                }
            });
        }
        // A second call while the animator is running does not restart it.
        if (progressAnimator.isRunning()) {
            return;
        }
        progressAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the detector and detaches the animator listener, so later callbacks do not
        // drive a detached view.
        scanner.release();
        if (progressAnimator != null) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator = null;
        }
    }

    // Block touches on the children while a scan is running
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scanning) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnSpyListener(ProgressListener spyListener) {
        this.spyListener = spyListener;
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_device_list, this);
        progressBar = findViewById(R.id.pb_detect);
        deviceRecycler = findViewById(R.id.rv_devices);
        deviceAdapter = new DeviceListAdapter();
        toolEntryAdapter = new ToolEntryAdapter();
        concatAdapter = new ConcatAdapter(deviceAdapter, toolEntryAdapter);
        deviceRecycler.setLayoutManager(new LinearLayoutManager(context));
        deviceRecycler.setAdapter(concatAdapter);
        scanner = new WifiDetector();
        // Posted so that a setSourceType call made right after construction is applied before the
        // start event is logged. Without one, the source is the TOOLS label.
        post(() -> {
            Bundle bundle = new Bundle();
            if (TextUtils.isEmpty(sourceType)) {
                sourceType = ToolType.TOOLS.getLabel();
            }
            bundle.putString("From", sourceType);
            LogUtil.d("==========>", "From:" + sourceType);
            AppUtil.logEvent("Page_WifiSquat_Start", bundle);
            startDetect();
        });
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Premium users no longer see the entry row that leads to the premium screen.
     */
    public void unlockForVip() {
        concatAdapter.removeAdapter(toolEntryAdapter);
    }

    public void startDetect() {
        // Without Wi-Fi this does nothing: no reset, no onScanStarted, and the flags stay as they
        // were.
        if (!SpeedTestUtils.isWifiConnected(getContext())) {
            return;
        }
        // Clears old results and restarts the bar before the listener hears onScanStarted.
        resetScan();
        if (spyListener != null) {
            spyListener.onScanStarted();
        }

        scanning = true;
        scanFinished = false;
        scanner.startWithListener(getContext(), new DetectListener() {
            @Override
            public void onDeviceFound(DeviceInfo deviceInfo) {
                if (deviceInfo == null) {
                    return;
                }

                // A repeated IP only updates the stored device's name, so the row count never
                // grows for it. The list is rebuilt unsorted from the map on every callback.
                if (devices.containsKey(deviceInfo.getIp())) {
                    DeviceInfo info = devices.get(deviceInfo.getIp());
                    if (info != null) {
                        info.setDeviceName(deviceInfo.getDeviceName());
                    }
                } else {
                    devices.put(deviceInfo.getIp(), deviceInfo);
                }
                final ArrayList<DeviceInfo> deviceInfoList = new ArrayList<>(devices.values());
                deviceAdapter.setDevices(deviceInfoList);
                // Past five rows, the list scrolls to follow the newest device.
                if (deviceAdapter.getItemCount() > 5) {
                    deviceRecycler.smoothScrollToPosition(deviceAdapter.getItemCount() - 1);
                }
            }

            @Override
            public void onComplete() {
                LogUtil.d("====>DeviceListView", "onComplete");
                // WifiDetector also reports completion when stopDetect cancels the scan; that is
                // no result.
                if (progressBar == null || !scanning) {
                    return;
                }
                int max = progressBar.getMax();
                // Finish right away when past 80%, otherwise let the animation catch up
                if (progressBar.getProgress() < max && progressBar.getProgress() > max * 0.8) {
                    onProgressFull();
                    return;
                }
                scanFinished = true;
            }
        });
    }

    public void stopDetect() {
        // The bar is hidden and left where it stopped. The next startDetect calls resetScan, which
        // shows it again and restarts the animation.
        progressBar.setVisibility(GONE);
        if (progressAnimator != null) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator = null;
        }

        // scanner.stop is called only while a scan runs, and the flag is cleared first. The
        // onComplete that the stop triggers then sees that scanning is false.
        if (scanning) {
            scanning = false;
            scanner.stop();
        }
    }
}
