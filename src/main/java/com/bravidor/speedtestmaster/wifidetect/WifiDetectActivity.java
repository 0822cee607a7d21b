/*
 * Runs the Wi-Fi device scan screen. onCreate builds the custom action bar, finds the views,
 * passes an optional source type to the device list, and shows a full-page no-Wi-Fi view when
 * Wi-Fi is not connected. After that, connection events from NetworkAwareActivity switch between
 * the device content and an inline offline header. The device list reports scan start and end
 * through the ProgressListener callbacks, which drive the header and the refresh button. A tap on
 * the detect icon or the refresh button starts a scan, and each resume also unlocks the list for
 * VIP users.
 */
package com.bravidor.speedtestmaster.wifidetect;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.UserCategory;
import com.bravidor.speedtestmaster.premium.category.CategoryResolver;
import com.bravidor.speedtestmaster.toolbox.base.NoWiFiEmptyView;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.wifidetect.detect.ProgressListener;
import com.bravidor.speedtestmaster.wifidetect.detect.ToolType;
import com.bravidor.speedtestmaster.wifidetect.view.DeviceDetectHeaderView;
import com.bravidor.speedtestmaster.wifidetect.view.DeviceListView;

public class WifiDetectActivity extends NetworkAwareActivity implements ProgressListener, View.OnClickListener {
    private DeviceDetectHeaderView headerView;
    private DeviceListView deviceListView;
    private LinearLayout contentLayout;
    private ImageView refreshButton;
    private NoWiFiEmptyView noWifiView;

    /**
     * Forwards the value only when the launching intent carries a "source_type" extra; otherwise
     * setSourceType is not called.
     */
    private void applySourceType() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("source_type")) {
            String sourceType = extras.getString("source_type");
            deviceListView.setSourceType(sourceType);
        }
    }

    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tool_bar_bg)));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.layout_tool_action_bar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        findViewById(R.id.back_btn).setOnClickListener((v) -> {
            onBackPressed();
        });
        TextView title = findViewById(R.id.title);
        title.setText(R.string.tool_wifi_detector);

        // The right-hand action bar button becomes the refresh button; it starts hidden, and only
        // the scan-complete and Wi-Fi hooks show it.
        refreshButton = findViewById(R.id.next_btn);
        refreshButton.setImageResource(R.mipmap.ic_detect_refresh);
        refreshButton.setVisibility(View.GONE);
        refreshButton.setOnClickListener(this);
    }

    // true shows the full-page no-Wi-Fi view, false keeps the device list and marks the header as offline
    private void showNoNetworkState(boolean fullPage) {
        // Any running scan is stopped before the offline view is shown, and refresh is hidden in
        // both modes since no scan can run.
        deviceListView.stopDetect();
        if (fullPage) {
            AppUtil.logEvent("Page_WifiSquat_NoNetwork_Show");
            noWifiView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            AppUtil.logEvent("Page_WifiSquat_NoNetwork01_Show");
            noWifiView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            headerView.showNoNetwork();
        }
        if (refreshButton != null) {
            refreshButton.setVisibility(View.GONE);
        }
    }

    /**
     * Fires once when a scan ends, with the number of devices found, and logs the count event.
     */
    @Override
    public void onScanCompleted(int count) {
        if (headerView != null) {
            headerView.showDeviceCount(count);
            Bundle bundle = new Bundle();
            bundle.putInt("DevicesCount", count);
            AppUtil.logEvent("Page_WifiSquat_Refresh_Show", bundle);
        }
        if (refreshButton != null) {
            refreshButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When a scan starts the header goes back to its detecting state and refresh is hidden.
     */
    @Override
    public void onScanStarted() {
        if (headerView != null) {
            headerView.showDetecting();
        }
        if (refreshButton != null) {
            refreshButton.setVisibility(View.GONE);
        }
    }

    /**
     * Connectivity is checked again here, so a none event while Wi-Fi still reports connected
     * changes nothing. Uses the inline offline header, and leaves a full-page view that onCreate
     * showed in place.
     */
    @Override
    protected void onNetworkNone() {
        if (!SpeedTestUtils.isWifiConnected(this) && noWifiView.getVisibility() != View.VISIBLE) {
            showNoNetworkState(false);
        }
    }

    @Override
    protected void onNetworkMobile() {
        // Mobile data counts as no Wi-Fi here, because the scan needs the Wi-Fi network; the same
        // connectivity recheck applies.
        onNetworkNone();
    }

    @Override
    protected void onNetworkWifi() {
        // The state delivered on resume can be left from an earlier screen, so it is checked too.
        if (!SpeedTestUtils.isWifiConnected(this)) {
            return;
        }
        // Clears either offline form, the full-page view or the inline offline header.
        noWifiView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        headerView.showWifiConnected();
        // While a scan runs the button stays hidden, and onScanCompleted shows it when the scan
        // ends.
        if (refreshButton != null && deviceListView != null && !deviceListView.isDetecting()) {
            refreshButton.setVisibility(View.VISIBLE);
        }
    }

    protected void initViews() {
        noWifiView = findViewById(R.id.no_wifi_view);
        noWifiView.setTurnOnWifiClickEvent("Page_WifiSquat_NoNetwork_Click");
        contentLayout = findViewById(R.id.content_layout);
        headerView = findViewById(R.id.device_detect_header_view);
        // The header's clicks go to onClick below, which reacts only to the detect icon and
        // refresh ids.
        headerView.setOnClickListener(this);
        deviceListView = findViewById(R.id.device_list_view);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        deviceListView.setLayoutParams(layoutParams);
        // Passes this activity as the list's listener, through which onScanStarted and
        // onScanCompleted arrive.
        deviceListView.setOnSpyListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both start paths log the same event and differ only in the "From" label; clicks from any
        // other id do nothing.
        Bundle bundle = new Bundle();
        int id = v.getId();
        if (id == R.id.iv_device_detect) {
            bundle.putString("From", ToolType.ICON.getLabel());
            AppUtil.logEvent("Page_WifiSquat_Start", bundle);
            deviceListView.startDetect();
        } else if (id == R.id.next_btn) {
            bundle.putString("From", ToolType.REFRESH.getLabel());
            AppUtil.logEvent("Page_WifiSquat_Start", bundle);
            deviceListView.startDetect();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_detect);
        AppUtil.logEvent("Page_WifiSquat_Show");
        // Order matters: setupActionBar assigns refreshButton and initViews assigns the other
        // views, before applySourceType and showNoNetworkState use them.
        setupActionBar();
        initViews();
        applySourceType();
        // Without Wi-Fi at launch the full-page view is used; later drops use the inline form
        // instead, because onNetworkNone skips while this view is visible.
        if (!SpeedTestUtils.isWifiConnected(this)) {
            showNoNetworkState(true);
        }
    }

    @Override
    protected void onResume() {
        // super.onResume registers the connection observer, which can deliver the current state to
        // the network hooks above.
        super.onResume();
        // The category is resolved again on each resume, so VIP status gained while away takes
        // effect on return; a non-VIP result changes nothing here.
        CategoryResolver.getInstance().resolveCategory(category -> {
            if (category == UserCategory.VIP) {
                deviceListView.unlockForVip();
            }
        });
    }
}
