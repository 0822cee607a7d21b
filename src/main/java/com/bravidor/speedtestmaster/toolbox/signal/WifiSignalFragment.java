/*
 * Measures Wi-Fi signal strength live. While a test runs, the RSSI is polled once a second, each
 * reading updates the level text and the chart, and the record button adds the latest reading to
 * the log view. The NetworkAwareFragment callbacks switch between three states: a full-page empty
 * view when Wi-Fi is off at start, an in-page no-network state that ends polling, and the normal
 * panel when Wi-Fi returns. The running poll is held both in rssiSubscription and in the inherited
 * disposables, and the control panel's test listener starts and stops it.
 */
package com.bravidor.speedtestmaster.toolbox.signal;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.toolbox.base.NetworkAwareFragment;
import com.bravidor.speedtestmaster.toolbox.base.NoWiFiEmptyView;
import com.bravidor.speedtestmaster.toolbox.wifisignal.view.DashValueView;
import com.bravidor.speedtestmaster.toolbox.wifisignal.view.NetworkTestPanel;
import com.bravidor.speedtestmaster.toolbox.wifisignal.view.SignalLogView;
import com.bravidor.speedtestmaster.toolbox.wifisignal.view.WifiSignalTestView;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class WifiSignalFragment extends NetworkAwareFragment {
    private LinearLayout container;
    private DashValueView levelView;
    private WifiSignalTestView chartView;
    private SignalLogView recordView;
    private NetworkTestPanel controlView;
    private NoWiFiEmptyView emptyView;
    private AlertDialog tipsDialog;
    private Disposable rssiSubscription;
    /**
     * Latest RSSI reading, 0 until the first tick; the record button logs this value as it is.
     */
    private int lastRssi;

    private void startTest() {
        resetViews();
        // The first tick has zero delay, so a reading shows at once. Because observeOn precedes
        // map, getRssi runs on the main thread, and any error resets the views through stopTest.
        rssiSubscription = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(tick -> AppUtil.getRssi(getContext()))
                .subscribe(wifiRssi -> {
                    lastRssi = wifiRssi;
                    updateLevel(wifiRssi);
                }, e -> stopTest());
        // stopTestByUser and the no-network path remove it from disposables to end polling.
        disposables.add(rssiSubscription);
    }

    private void resetViews() {
        chartView.startScan();
        controlView.onStart();
    }


    private void stopTest() {
        levelView.showEmpty();
        controlView.onStop();
        chartView.resetTest();
    }

    private void updateLevel(int wifiRssi) {
        // The RSSI is mapped to a string resource id, which getString turns into the level text.
        int levelTextRes = AppUtil.getWifiLevelByRssi(wifiRssi);
        String text = getString(levelTextRes);
        levelView.setValue(text);
        chartView.updateRssi(wifiRssi);
    }

    /**
     * With fullPage, the empty view replaces the whole panel, as used by the check after the view
     * is created. Without it, the panel stays, polling is ended, the gauge and chart are reset,
     * and the control panel shows its no-network state.
     */
    private void setNoNetworkState(boolean fullPage) {
        if (fullPage) {
            AppUtil.logEvent("Page_WifiSignal_NoNetwork_Show");
            emptyView.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
        } else {
            AppUtil.logEvent("Page_WifiSignal_NoNetwork01_Show");
            if (disposables != null && rssiSubscription != null) {
                disposables.remove(rssiSubscription);
            }
            levelView.showEmpty();
            chartView.resetTest();
            controlView.showNoNetwork();
        }
    }

    private void showTipsDialog() {
        if (getContext() == null) {
            return;
        }
        // The dialog is built once and only shown again on later taps.
        if (tipsDialog != null) {
            if (!tipsDialog.isShowing()) {
                tipsDialog.show();
            }
            return;
        }
        View contentView = getLayoutInflater().inflate(R.layout.layout_wifi_signal_tips_dialog, null);
        tipsDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.tips)
                .setView(contentView)
                .show();
    }

    private void stopTestByUser() {
        if (disposables != null && rssiSubscription != null) {
            disposables.remove(rssiSubscription);
        }
        stopTest();
    }

    @Override
    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.fragment_wifi_signal;
    }

    @Override
    protected void initView(View rootView) {
        emptyView = rootView.findViewById(R.id.empty_wifi_layout);
        emptyView.setTurnOnWifiClickEvent("Page_WifiSignal_NoNetwork_Click");
        container = rootView.findViewById(R.id.container_layout);
        levelView = new DashValueView(getContext());
        container.addView(levelView);

        chartView = new WifiSignalTestView(getContext());
        container.addView(chartView);

        controlView = new NetworkTestPanel(getContext());
        container.addView(controlView);

        recordView = new SignalLogView(getContext());
        container.addView(recordView);
    }

    @Override
    protected void onNetworkNone() {
        // Losing the network only counts while Wi-Fi is not connected, so a mobile-data change
        // with Wi-Fi still up leaves the test running.
        if (!SpeedTestUtils.isWifiConnected(getContext())) {
            setNoNetworkState(false);
        }
    }

    @Override
    protected void onNetworkMobile() {
        onNetworkNone();
    }

    /**
     * Clears both no-network states and restores the panel, but does not restart polling; the user
     * has to press start again.
     */
    @Override
    protected void onNetworkWifi() {
        emptyView.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
        chartView.updateNetworkInfo();
        controlView.showResult();
    }

    @Override
    protected void dismissDialog() {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the tips dialog so it does not outlive the fragment.
        dismissDialog();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView() != null) {
            // Posted to the view's queue, so the Wi-Fi check runs after onViewCreated returns
            // rather than during it.
            getView().post(() -> {
                if (!SpeedTestUtils.isWifiConnected(getContext())) {
                    setNoNetworkState(true);
                }
            });
        }
        if (getActivity() != null) {
            // The tips button belongs to the activity's layout, not to this fragment's view.
            getActivity().findViewById(R.id.tips_layout).setOnClickListener(v -> {
                AppUtil.logEvent("Page_WifiSignal_Click_Tips");
                showTipsDialog();
            });
        }
        controlView.setOnTestClickEventListener(stop -> {
            // The panel passes true when its button currently means stop, and false when it means
            // start.
            if (stop) {
                AppUtil.logEvent("Page_WifiSignal_Click_Stop");
                stopTestByUser();
            } else {
                AppUtil.logEvent("Page_WifiSignal_Click_Start");
                startTest();
            }
        });

        controlView.setOnRecordClickListener(() -> {
            AppUtil.logEvent("Page_WifiSignal_Click_Record");
            recordView.addRecord(lastRssi);
        });
    }
}
