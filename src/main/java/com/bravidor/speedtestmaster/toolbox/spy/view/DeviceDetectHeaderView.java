package com.bravidor.speedtestmaster.toolbox.spy.view;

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

import androidx.media.R;

import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.util.Locale;

/**
 * Header with two layouts: the connected layout holds the Wi-Fi icon and SSID, and the
 * disconnected layout holds the open-Wi-Fi button. Methods below switch between them and set the
 * icon's enabled state.
 */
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
        inflate(context, 2131492951, this);
        connectedLayout = (LinearLayout) findViewById(2131296578);
        disconnectedLayout = (LinearLayout) findViewById(2131296565);
        wifiIcon = (ImageView) findViewById(2131296530);
        ssidText = (TextView) findViewById(2131297056);
        infoText = (TextView) findViewById(R.id.info);
        openWifiButton = findViewById(2131297016);
        openWifiButton.setOnClickListener(v -> {
            AppUtil.logEvent("Page_WifiSquat_NoNetwork01_Click");
            SpeedTestUtils.openWifi(getContext());
        });
    }

    public void showContent() {
        connectedLayout.setVisibility(View.VISIBLE);
        disconnectedLayout.setVisibility(View.INVISIBLE);
    }

    public void showEmpty() {
        connectedLayout.setVisibility(View.GONE);
        disconnectedLayout.setVisibility(View.VISIBLE);
        // Clears any earlier device count text.
        infoText.setText(null);
        wifiIcon.setEnabled(true);
        wifiIcon.setImageResource(2131230896);
    }

    public void showWifiInfo() {
        // The icon stays disabled only while Wi-Fi info is shown. showEmpty and showDeviceCount
        // re-enable it, and clicks set through setOnClickListener go to this icon.
        wifiIcon.setEnabled(false);
        wifiIcon.setImageResource(2131230949);
        // A null or empty SSID falls back to a fixed string resource.
        if (!TextUtils.isEmpty(SpeedTestUtils.getSSID())) {
            ssidText.setText(SpeedTestUtils.getSSID());
        } else {
            ssidText.setText(2131820707);
        }
        infoText.setText(2131820727);
    }

    public void showDeviceCount(int count) {
        String value = String.format(Locale.US, getContext().getString(2131820728), count);
        String numberStr = String.valueOf(count);
        SpannableStringBuilder builder = new SpannableStringBuilder(value);
        // Highlight the device count inside the message
        final int startIndex = value.indexOf(numberStr);
        final int endIndex = startIndex + String.valueOf(count).length();
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(2131099782)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second argument true makes the size 18 dip, not pixels.
        builder.setSpan(new AbsoluteSizeSpan(18, true), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        infoText.setText(builder);
        wifiIcon.setEnabled(true);
        wifiIcon.setImageResource(2131230896);
    }

    // Clicks are only forwarded to the Wi-Fi icon
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The null check matters because the View constructor can call this before initView
        // assigns the icon. A listener set that early is dropped.
        if (wifiIcon != null) {
            wifiIcon.setOnClickListener(l);
        }
    }
}
