package com.bravidor.speedtestmaster.wifidetect.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.toolbox.spy.bean.DeviceInfo;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.wifidetect.adapter.DeviceListAdapter;
import com.bravidor.speedtestmaster.wifidetect.adapter.ToolEntryAdapter;
import com.bravidor.speedtestmaster.wifidetect.detect.DetectListener;
import com.bravidor.speedtestmaster.wifidetect.detect.ProgressListener;
import com.bravidor.speedtestmaster.wifidetect.detect.ToolType;
import com.bravidor.speedtestmaster.wifidetect.detect.WifiDetector;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs a WifiDetector scan and lists the devices it finds, followed by the premium entry row until
 * unlockForVip. The first scan starts once the view is attached.
 */
public class DeviceListView extends LinearLayout {
    private ProgressBar progressBar;
    private DeviceListAdapter deviceAdapter = new DeviceListAdapter();
    private ToolEntryAdapter toolEntryAdapter = new ToolEntryAdapter();
    private ConcatAdapter concatAdapter;
    private WifiDetector detector = new WifiDetector();
    private ProgressListener listener;
    private String sourceType;
    /**
     * Keyed by IP in discovery order; a second report for the same IP only updates the name.
     */
    private Map<String, DeviceInfo> devices = new LinkedHashMap<>();
    private boolean detecting;

    public DeviceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_device_list, this);
        progressBar = findViewById(R.id.pb_detect);
        RecyclerView deviceRecycler = findViewById(R.id.rv_devices);
        deviceRecycler.setLayoutManager(new LinearLayoutManager(context));
        concatAdapter = new ConcatAdapter(deviceAdapter, toolEntryAdapter);
        deviceRecycler.setAdapter(concatAdapter);
        // Posted so that setSourceType, called after construction, is logged. No source means the
        // tools list opened the screen.
        post(() -> {
            if (TextUtils.isEmpty(sourceType)) {
                sourceType = ToolType.TOOLS.getLabel();
            }
            Bundle bundle = new Bundle();
            bundle.putString("From", sourceType);
            AppUtil.logEvent("Page_WifiSquat_Start", bundle);
            startDetect();
        });
    }

    /**
     * Without Wi-Fi this does nothing. The listener hears onFinished when the scan starts and
     * onProgress with the device count when it ends.
     */
    public void startDetect() {
        if (!SpeedTestUtils.isWifiConnected(getContext())) {
            return;
        }
        stopDetect();
        devices.clear();
        deviceAdapter.clearDevices();
        progressBar.setVisibility(VISIBLE);
        detecting = true;
        if (listener != null) {
            listener.onFinished();
        }
        detector.startWithListener(getContext(), new DetectListener() {
            @Override
            public void onDeviceFound(DeviceInfo deviceInfo) {
                if (!detecting || deviceInfo == null) {
                    return;
                }
                DeviceInfo known = devices.get(deviceInfo.getIp());
                if (known != null) {
                    known.setDeviceName(deviceInfo.getDeviceName());
                } else {
                    devices.put(deviceInfo.getIp(), deviceInfo);
                }
                deviceAdapter.setDevices(new ArrayList<>(devices.values()));
            }

            @Override
            public void onComplete() {
                // Also called when stopDetect cancels the scan; that is not a result.
                if (!detecting) {
                    return;
                }
                detecting = false;
                progressBar.setVisibility(GONE);
                if (listener != null) {
                    listener.onProgress(devices.size());
                }
            }
        });
    }

    public void stopDetect() {
        progressBar.setVisibility(GONE);
        if (detecting) {
            detecting = false;
            detector.stop();
        }
    }

    public boolean isDetecting() {
        return detecting;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setOnSpyListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Premium users no longer see the entry row that leads to the premium screen.
     */
    public void unlockForVip() {
        concatAdapter.removeAdapter(toolEntryAdapter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detecting = false;
        detector.release();
    }
}
