/*
 * Drives a Wi-Fi signal test screen built from four stacked views. While a test runs, the RSSI is
 * read every second on the main thread. Each reading is sent to the header as a level label and to
 * the dashboard as a number, and it is kept so the record button can pass the latest value to the
 * bottom view. The network callbacks from the base fragment stop any running test and switch the
 * views between the Wi-Fi, no-Wi-Fi and no-network states. The no-Wi-Fi and tips dialogs are
 * reused or dismissed, so only one of each is shown.
 */
package com.bravidor.speedtestmaster.toolbox.wifisignal;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.toolbox.base.BaseToolFragment;
import com.bravidor.speedtestmaster.toolbox.wifisignal.view.WifiSignalBottomView;
import com.bravidor.speedtestmaster.toolbox.wifisignal.view.WifiSignalDashBoardView;
import com.bravidor.speedtestmaster.toolbox.wifisignal.view.WifiSignalHeaderView;
import com.bravidor.speedtestmaster.toolbox.wifisignal.view.WifiSignalOperationView;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class WifiSignalFragment extends BaseToolFragment {

    private static final String TAG = WifiSignalFragment.class.getSimpleName();

    private AlertDialog noWifiDialog;
    private AlertDialog tipsDialog;

    /**
     * Subscription of the running test; it is also held in the base fragment's disposables, and
     * stopping removes it from there.
     */
    private Disposable testDisposable;
    /**
     * Latest RSSI reading; it stays 0 until the first reading, so recording before any test passes
     * 0.
     */
    private int rssiValue;

    private WifiSignalHeaderView headerView;
    private WifiSignalDashBoardView dashBoardView;
    private WifiSignalOperationView operationView;
    private WifiSignalBottomView bottomView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getView() != null) {
            // The connection check runs 100 ms after the view is created, not at once.
            getView().postDelayed(() -> {
                if (!AppUtil.isNetworkConnected(getContext())) {
                    showNetworkErrorDialog();
                } else if (!SpeedTestUtils.isWifiConnected(getContext())) {
                    //显示没有连接wifi
                    showNoWifiDialog();
                    // onNetworkOkUI checks Wi-Fi again and calls showNoWifiDialog, which returns
                    // early because that dialog is already showing.
                    onNetworkOkUI();
                }
            }, 100L);
        }

        if (null != getActivity()) {
            // The tips button belongs to the host activity's layout, not to this fragment's view.
            getActivity().findViewById(R.id.iv_right).setOnClickListener(v -> {
                AppUtil.logEvent("Page_WifiSignal_Click_Tips");
                showTipsDialog();
            });
        }

        // operationView must already exist, so initViews has to run before this point. The flag
        // says whether a test is running, so the same button stops or starts it.
        operationView.setOnTestClickEventListener((isTesting) -> {
            if (isTesting) {
                AppUtil.logEvent("Page_WifiSignal_Click_Stop");
                stopWifiSignalTest();
            } else {
                AppUtil.logEvent("Page_WifiSignal_Click_Start");
                doWifiSignalTest();
            }
        });

        // Recording takes whatever rssiValue holds, which is the last reading even after a test
        // has stopped.
        operationView.setOnRecordClickListener(() -> {
            AppUtil.logEvent("Page_WifiSignal_Click_Record");
            //数据更新
            bottomView.updateUI(rssiValue);
        });

    }

    @Override
    protected void initViews(View rootView) {

        // Views are stacked into the root layout in this order: header, dashboard, operation,
        // bottom.
        LinearLayout linearLayout = rootView.findViewById(R.id.root);

        headerView = new WifiSignalHeaderView(getContext());
        linearLayout.addView(headerView);

        dashBoardView = new WifiSignalDashBoardView(getContext());
        linearLayout.addView(dashBoardView);

        operationView = new WifiSignalOperationView(getContext());
        linearLayout.addView(operationView);

        bottomView = new WifiSignalBottomView(getContext());
        linearLayout.addView(bottomView);
    }


    private void doWifiSignalTest() {
        onTestReadyUpdateUI();

        // interval(0, 1, SECONDS) emits at once and then each second. observeOn comes before map,
        // so getRssi also runs on the main thread. An error only resets the views.
        testDisposable = Flowable.interval(0L,
                1L, TimeUnit.SECONDS)//1s
                .observeOn(AndroidSchedulers.mainThread())
                .map(v -> AppUtil.getRssi(getContext()))
                .subscribe(value -> {
                            rssiValue = value;
                            onTestingUpdateUI(rssiValue);
                        }, error -> onTestStoppedUpdateUI()
                );

        disposables.add(testDisposable);
    }

    private void onTestReadyUpdateUI() {

        dashBoardView.startDiffuse();

        operationView.processing();
    }

    /**
     * The RSSI is mapped to a string resource, so the header shows a text label while the
     * dashboard gets the raw number.
     */
    private void onTestingUpdateUI(int value) {

        String levelStr = getString(AppUtil.getWifiLevelByRssi(value));

        headerView.updateUI(levelStr);

        dashBoardView.updateUI(value);
    }

    private void onTestStoppedUpdateUI() {
        headerView.reset();

        operationView.reset();

        dashBoardView.reset();
    }

    /**
     * The test is taken out of disposables before the views reset; with no test started, only the
     * views reset.
     */
    private void stopWifiSignalTest() {
        if (null != disposables && null != testDisposable)
            disposables.remove(testDisposable);

        onTestStoppedUpdateUI();
    }

    /**
     * 没有连接wifi的弹窗
     */
    private void showNoWifiDialog() {

        // A dialog that is already showing is left alone, so repeated network callbacks do not
        // stack dialogs.
        if (noWifiDialog != null && noWifiDialog.isShowing()) return;

        AppUtil.logEvent("Page_WifiSignal_MobNetwork_Show");

        this.noWifiDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.tips)
                .setMessage(R.string.please_connect_to_wifi)
                .setPositiveButton(R.string.ok, null).show();
    }

    /**
     * 提示弹窗
     */
    private void showTipsDialog() {

        // The tips dialog is built once and after that only shown again.
        if (tipsDialog != null) {
            if (!tipsDialog.isShowing()) tipsDialog.show();
            return;
        }

        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_wifi_signal_tips_dialog, null);

        this.tipsDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.tips).setView(view).show();

    }

    @Override
    protected void onNetworkOkUI() {
        // Runs when a network is present: if it is not Wi-Fi, the test stops, the no-Wi-Fi dialog
        // shows, and wifiError(false) marks this apart from having no network.
        if (!SpeedTestUtils.isWifiConnected(this.getContext())) {
            if (null != disposables && null != testDisposable)
                disposables.remove(testDisposable);
            showNoWifiDialog();
            headerView.reset();
            dashBoardView.reset();

            operationView.wifiError(false);
        }
    }

    @Override
    protected void onNetworkErrorUI() {
        // Same stop and reset as onNetworkOkUI, but with no dialog; wifiError(true) marks the
        // no-network case.
        if (!SpeedTestUtils.isWifiConnected(getContext())) {
            if (null != disposables && null != testDisposable)
                disposables.remove(testDisposable);
            headerView.reset();
            dashBoardView.reset();

            operationView.wifiError(true);
        }
    }

    @Override
    protected void onWifiOkUI() {
        // Once Wi-Fi is back, a no-Wi-Fi dialog still on screen is closed.
        if (null != noWifiDialog && noWifiDialog.isShowing())
            noWifiDialog.dismiss();

        dashBoardView.updateNetType();

        operationView.wifiOk();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any open dialog is dismissed here so it does not outlive the fragment.
        dismissDialog();
    }

    @Override
    protected void dismissDialog() {
        if (null != noWifiDialog && noWifiDialog.isShowing())
            noWifiDialog.dismiss();

        if (null != tipsDialog && tipsDialog.isShowing())
            tipsDialog.dismiss();
    }
}
