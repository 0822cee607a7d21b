package com.bravidor.speedtestmaster.wifidetect.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.util.Locale;

/**
 * Header of the device scan: the connected layout holds the scan icon, the SSID and a status line;
 * the disconnected layout holds the open-Wi-Fi button.
 */
public class DeviceDetectHeaderView extends LinearLayout {

    private ImageView detectIcon;
    private TextView ssidText;
    private TextView infoText;
    private LinearLayout connectedLayout;
    private LinearLayout disconnectedLayout;

    public DeviceDetectHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_device_detect_header, this);
        connectedLayout = findViewById(R.id.ll_wifi_connected);
        disconnectedLayout = findViewById(R.id.ll_wifi_disconnected);
        detectIcon = findViewById(R.id.iv_device_detect);
        ssidText = findViewById(R.id.tv_ssid);
        infoText = findViewById(R.id.tv_detect_info);
        findViewById(R.id.tv_open_wifi).setOnClickListener(v -> {
            AppUtil.logEvent("Page_WifiSquat_NoNetwork01_Click");
            SpeedTestUtils.openWifi(getContext());
        });
    }

    public void showNoNetwork() {
        connectedLayout.setVisibility(View.GONE);
        disconnectedLayout.setVisibility(View.VISIBLE);
        infoText.setText(null);
        detectIcon.setEnabled(true);
    }

    public void showWifiConnected() {
        connectedLayout.setVisibility(View.VISIBLE);
        disconnectedLayout.setVisibility(View.GONE);
        ssidText.setText(SpeedTestUtils.getDisplayWifi());
    }

    /**
     * The icon takes no clicks while a scan runs.
     */
    public void showDetecting() {
        showWifiConnected();
        infoText.setText(R.string.device_detect_detecting);
        detectIcon.setEnabled(false);
    }

    public void showDeviceCount(int count) {
        String value = String.format(Locale.US, getContext().getString(R.string.device_detect_count), count);
        String numberStr = String.valueOf(count);
        SpannableStringBuilder builder = new SpannableStringBuilder(value);
        // Highlights the device count inside the message
        final int startIndex = value.indexOf(numberStr);
        if (startIndex >= 0) {
            final int endIndex = startIndex + numberStr.length();
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.logoColor)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(18, true), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        infoText.setText(builder);
        detectIcon.setEnabled(true);
    }

    /**
     * Clicks go to the scan icon, whose id (iv_device_detect) the activity checks.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The View constructor may call this before initView has found the icon.
        if (detectIcon != null) {
            detectIcon.setOnClickListener(l);
        }
    }
}
