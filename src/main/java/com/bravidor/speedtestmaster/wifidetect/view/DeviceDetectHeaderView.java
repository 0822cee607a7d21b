/*
 * A header for the device scan that switches between a connected panel and a no-network panel with
 * an open Wi-Fi button. The owner calls showDetecting when a scan starts, showDeviceCount when it
 * ends, and showNoNetwork when there is no Wi-Fi. Each of these sets the info text and whether the
 * Wi-Fi icon is enabled. A click listener set on the header goes to that icon, not to the header.
 */
package com.bravidor.speedtestmaster.wifidetect.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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

public class DeviceDetectHeaderView extends LinearLayout {

    private ImageView wifiIcon;
    private TextView ssidText;
    private TextView infoText;
    private TextView openWifiButton;
    private LinearLayout connectedLayout;
    private LinearLayout disconnectedLayout;

    public DeviceDetectHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public DeviceDetectHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceDetectHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Every constructor comes here. The layout is inflated into this view, so the lookups
        // below find its children.
        inflate(context, R.layout.layout_device_detect_header, this);
        connectedLayout = findViewById(R.id.ll_wifi_connected);
        disconnectedLayout = findViewById(R.id.ll_wifi_disconnected);
        wifiIcon = findViewById(R.id.iv_device_detect);
        ssidText = findViewById(R.id.tv_ssid);
        infoText = findViewById(R.id.tv_detect_info);
        openWifiButton = findViewById(R.id.tv_open_wifi);
        // Logs the click, then hands off to SpeedTestUtils to open Wi-Fi.
        openWifiButton.setOnClickListener(v -> {
            AppUtil.logEvent("Page_WifiSquat_NoNetwork01_Click");
            SpeedTestUtils.openWifi(getContext());
        });
    }

    public void showWifiConnected() {
        connectedLayout.setVisibility(View.VISIBLE);
        // The hidden panel keeps its space here, while showNoNetwork takes the connected panel out
        // of the layout with GONE.
        disconnectedLayout.setVisibility(View.INVISIBLE);
    }

    public void showNoNetwork() {
        connectedLayout.setVisibility(View.GONE);
        disconnectedLayout.setVisibility(View.VISIBLE);
        // Clears any detecting or count text left from an earlier scan.
        infoText.setText(null);
        wifiIcon.setEnabled(true);
    }

    public void showDetecting() {
        // The icon stays disabled only while Wi-Fi info is shown. showNoNetwork and showDeviceCount
        // re-enable it, and clicks set through setOnClickListener go to this icon.
        wifiIcon.setEnabled(false);
        // A null or empty SSID shows the hidden-SSID string instead.
        if (!TextUtils.isEmpty(SpeedTestUtils.getSSID())) {
            ssidText.setText(SpeedTestUtils.getSSID());
        } else {
            ssidText.setText(R.string.ssid_hidden);
        }
        infoText.setText(R.string.device_detect_detecting);
    }

    public void showDeviceCount(int count) {
        // Formatting with Locale.US keeps the digits ASCII, so indexOf can find
        // String.valueOf(count) in the text. The spans cover the first place the number appears.
        // For example, a count of 3 in a message that starts with it gives the range 0 to 1.
        String value = String.format(Locale.US, getContext().getString(R.string.device_detect_count), count);
        String numberStr = String.valueOf(count);
        SpannableStringBuilder builder = new SpannableStringBuilder(value);
        // Highlight the device count inside the message
        final int startIndex = value.indexOf(numberStr);
        final int endIndex = startIndex + String.valueOf(count).length();
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.logoColor)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 18 is in dip because the second argument is true. Text typed at the start of the span
        // would also take the size.
        builder.setSpan(new AbsoluteSizeSpan(18, true), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        infoText.setText(builder);
        wifiIcon.setEnabled(true);
    }

    // Clicks are only forwarded to the Wi-Fi icon
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // wifiIcon is null until initView has run, so an earlier call only drops the listener.
        if (wifiIcon != null) {
            wifiIcon.setOnClickListener(listener);
        }
    }
}
