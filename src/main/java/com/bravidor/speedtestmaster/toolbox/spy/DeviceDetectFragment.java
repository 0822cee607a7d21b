/*
 * Hosts the device-scan screen: a header view and a device list are added to the layout root, and
 * the host activity's right-hand toolbar icon is reused as a refresh button. Connectivity decides
 * the UI state. On Wi-Fi it shows the connected header, plus the refresh icon when no scan is
 * running; otherwise it shows a no-network header, stops the scan and raises a dialog. Scans start
 * from clicks on the header icon or the refresh icon. The list view reports back through onReady
 * and onFinish, which hide and re-show the refresh icon around each scan.
 */
package com.bravidor.speedtestmaster.toolbox.spy;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.toolbox.base.BaseToolFragment;
import com.bravidor.speedtestmaster.toolbox.spy.base.OnSpyListener;
import com.bravidor.speedtestmaster.wifidetect.detect.ToolType;
import com.bravidor.speedtestmaster.wifidetect.view.DeviceDetectHeaderView;
import com.bravidor.speedtestmaster.wifidetect.view.DeviceListView;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

public class DeviceDetectFragment extends BaseToolFragment implements OnSpyListener, View.OnClickListener {
    private static final String TAG = "DeviceDetectFragment";

    private DeviceListView deviceListView;

    private DeviceDetectHeaderView headerView;
    private ImageView refresh;

    private AlertDialog noWifiDialog;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            // The icon belongs to the activity, not this fragment's view, so it starts hidden, and
            // clicks on it come back to onClick.
            refresh = getActivity().findViewById(R.id.iv_right);
            refresh.setImageResource(R.mipmap.ic_device_detect_refresh);
            refresh.setVisibility(View.GONE);
            refresh.setOnClickListener(this);
        }
        // Checked 100 ms after the view is created. Having no network at all takes precedence: a
        // device on mobile data gets the no-Wi-Fi dialog, and one with no connection gets the
        // network-error dialog.
        view.postDelayed(() -> {
            if (!AppUtil.isNetworkConnected(getContext())) {
                showNetworkErrorDialog();
            } else if (!SpeedTestUtils.isWifiConnected(getContext())) {
                showNoWifiDialog();
            }
        }, 100);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Wi-Fi is tested first because it also counts as a connected network, so the second
        // branch is reached only for a non-Wi-Fi connection such as mobile data.
        if (SpeedTestUtils.isWifiConnected(getContext())) {
            onWifiOkUI();
        } else if (AppUtil.isNetworkConnected(getContext())) {
            onNetworkOkUI();
        } else {
            onNetworkErrorUI();
        }
    }

    @Override
    protected void initViews(View view) {
        LinearLayout root = view.findViewById(R.id.root);
        headerView = new DeviceDetectHeaderView(getContext());
        headerView.setOnClickListener(this);
        root.addView(headerView);
        deviceListView = new DeviceListView(getActivity());
        deviceListView.setOnSpyListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        deviceListView.setLayoutParams(params);
        root.addView(deviceListView);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // Both cases start the same scan and differ only in the From label logged with the start
        // event.
        switch (v.getId()) {
            case R.id.iv_device_detect:
                bundle.putString("From", ToolType.ICON.getLabel());
                AppUtil.logEvent("Page_WifiSquat_Start", bundle);
                deviceListView.startDetect();
                break;
            case R.id.iv_right:
                bundle.putString("From", ToolType.REFRESH.getLabel());
                AppUtil.logEvent("Page_WifiSquat_Start", bundle);
                deviceListView.startDetect();
                break;
        }
    }

    @Override
    protected void onNetworkOkUI() {
        // Re-checks Wi-Fi so nothing changes if it is connected; otherwise any open dialog is
        // closed first so the no-Wi-Fi dialog does not stack on another one.
        if (!SpeedTestUtils.isWifiConnected(getContext())) {
            dismissDialog();
            showNoWifiDialog();
            headerView.showNoNetwork();

            deviceListView.stopDetect();

            if (refresh != null) {
                refresh.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onNetworkErrorUI() {
        if (!AppUtil.isNetworkConnected(getContext())) {
            dismissDialog();
            showNetworkErrorDialog();
            headerView.showNoNetwork();

            deviceListView.stopDetect();

            if (refresh != null) {
                refresh.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onWifiOkUI() {
        dismissDialog();
        headerView.showWifiConnected();

        // The refresh icon stays hidden while a scan runs; onFinish makes it visible again when
        // the scan ends.
        if (refresh != null && deviceListView != null && !deviceListView.isDetecting()) {
            refresh.setVisibility(View.VISIBLE);
        }
    }

    private void showNoWifiDialog() {
        AppUtil.logEvent("Page_WifiSquat_MobNetwork_Show");
        if (getContext() == null) {
            return;
        }

        // Returns while a no-Wi-Fi dialog is already showing, so repeated connectivity callbacks
        // open only one; the first event above is logged even when this return is taken.
        if (noWifiDialog != null && noWifiDialog.isShowing()) {
            return;
        }

        AppUtil.logEvent("Page_WifiSignal_MobNetwork_Show");
        noWifiDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.tips)
                .setMessage(R.string.please_connect_to_wifi)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    protected void showNetworkErrorDialog() {
        super.showNetworkErrorDialog();
        AppUtil.logEvent("Page_WifiSquat_NoNetwork_Show");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes both the base dialog and the no-Wi-Fi dialog so neither stays on screen after the
        // fragment goes away.
        dismissDialog();
    }

    @Override
    protected void dismissDialog() {
        super.dismissDialog();
        if (noWifiDialog != null && noWifiDialog.isShowing()) {
            noWifiDialog.dismiss();
        }
    }

    /**
     * 设备查询器准备就绪
     */
    @Override
    public void onReady() {
        // Hides refresh during a scan so a second scan cannot be started from the toolbar
        // mid-scan.
        if (headerView != null) {
            headerView.showDetecting();
        }

        if (refresh != null) {
            refresh.setVisibility(View.GONE);
        }
    }

    /**
     * 查询设备完成
     */
    @Override
    public void onFinish(int detectCount) {
        // The device-count event is logged only when the header exists; the refresh icon is shown
        // again either way.
        if (headerView != null) {
            headerView.showDeviceCount(detectCount);

            Bundle bundle = new Bundle();
            bundle.putInt("DevicesCount", detectCount);
            AppUtil.logEvent("Page_WifiSquat_Refresh_Show", bundle);
        }

        if (refresh != null) {
            refresh.setVisibility(View.VISIBLE);
        }
    }
}
