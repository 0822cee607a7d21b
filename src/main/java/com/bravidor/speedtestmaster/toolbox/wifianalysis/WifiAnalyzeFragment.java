/*
 * Scans nearby Wi-Fi access points every three seconds once location permission is granted, and
 * shows them in a list view and a chart view. checkPermission starts the flow: it sets isScanning,
 * may first show a rationale dialog whose OK button calls it again, then shows the loading state
 * and either requests ACCESS_FINE_LOCATION or starts the scan loop. Each tick builds and sorts a
 * ChannelList off the main thread. Back on the main thread it checks the location service, the
 * Wi-Fi connection and emptiness, and picks the empty, permission, Wi-Fi-off or content view. The
 * chosen comparator, the latest list and the items' checked flags are shared by the scan loop, the
 * sort menu and item taps.
 */
package com.bravidor.speedtestmaster.toolbox.wifianalysis;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.Navigator;
import com.bravidor.speedtestmaster.toolbox.base.BaseToolFragment;
import com.bravidor.speedtestmaster.toolbox.channel.type.ChannelViewType;
import com.bravidor.speedtestmaster.toolbox.wifichannel.ChannelResultUtil;
import com.bravidor.speedtestmaster.toolbox.wifichannel.sort.ChannelComparator;
import com.bravidor.speedtestmaster.toolbox.wifichannel.sort.SignalLevelComparator;
import com.bravidor.speedtestmaster.toolbox.wifianalysis.sort.SortType;
import com.bravidor.speedtestmaster.toolbox.wifichannel.sort.SsidComparator;
import com.bravidor.speedtestmaster.toolbox.wifianalysis.view.ChannelChartView;
import com.bravidor.speedtestmaster.toolbox.wifianalysis.view.NetSpotView;
import com.bravidor.speedtestmaster.vo.ChannelList;
import com.bravidor.speedtestmaster.vo.ChannelResult;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.NetworkOperate;
import com.bravidor.speedtestmaster.utils.PermissionUtil;
import com.bravidor.speedtestmaster.utils.RandomUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.view.DotPollingView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 热点分析
 *
 */
public class WifiAnalyzeFragment extends BaseToolFragment {

    /**
     * Matched in onRequestPermissionsResult so only this fragment's location request starts a
     * scan.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private static final String TAG = "WifiAnalyzeFragment";

    private LinearLayout containerView;
    private ChannelChartView channelChartView;
    private NetSpotView netSpotView;
    private WifiManager wifiManager;
    private PopupMenu popupMenu;
    /**
     * Colors from R.array.rainbow; randomColor picks one for each access point added during a
     * scan.
     */
    private int[] rainbow;
    private LinearLayout emptyView;
    private TextView setting;
    private TextView refresh;
    private DotPollingView loadingView;
    private TextView emptyTextView;
    /**
     * Latest non-empty scan result. Item taps and the sort menu read it, and onDestroy resets it.
     */
    private ChannelList channelList = new ChannelList();
    private AlertDialog locationDialog;
    private ImageView sort;
    /**
     * Keeps checkPermission from re-entering. It is set when a check starts and cleared by the
     * rationale path, the permission-lost view, onPause and onStop.
     */
    private AtomicBoolean isScanning = new AtomicBoolean(false);
    /**
     * Raw comparator used by sortList. onViewCreated sets it to SsidComparator and the sort menu
     * replaces it.
     */
    private Comparator comparatorImpl;
    /**
     * Current polling subscription, disposed before a new one starts so repeated permission grants
     * don't stack intervals.
     */
    private Disposable scanDisposable;

    @Override
    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.fragment_wifi_analysis;
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews(@NonNull View v) {
        emptyView = v.findViewById(R.id.ll_empty);
        setting = v.findViewById(R.id.tv_setting);
        refresh = v.findViewById(R.id.tv_refresh);
        loadingView = v.findViewById(R.id.loading);
        emptyTextView = v.findViewById(R.id.tv_empty);
        containerView = v.findViewById(R.id.ll_container);
        channelChartView = v.findViewById(R.id.channelChartView);
        netSpotView = v.findViewById(R.id.netSpotView);
        // The WifiManager comes from the application context, not the fragment's context.
        wifiManager = (WifiManager) SpeedTestApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        rainbow = getResources().getIntArray(R.array.rainbow);
        String refreshStr = getString(R.string.already_on) + getString(R.string.click_to_refresh);
        refresh.setText(refreshStr);
        refresh.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Tapping the refresh link runs the whole permission check and scan again.
        refresh.setOnClickListener(view -> {
            AppUtil.logEvent("Page_WifiChannel_SetEmpty_Refresh");
            checkPermission();
        });
    }

    /**
     * The sort icon belongs to the host activity's toolbar. Without an activity this returns
     * early, comparatorImpl stays null, and sortList leaves lists in scan order.
     */
    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        LogUtil.d(TAG, "onViewCreated");
        if (getActivity() == null) {
            return;
        }
        comparatorImpl = new SsidComparator();
        sort = getActivity().findViewById(R.id.iv_right);
        sort.setImageResource(R.mipmap.ic_sort);
        sort.setOnClickListener(view -> showSortMenu(view));
        netSpotView.setChildItemClickListener(channelResult -> {
            try {
                AppUtil.logEvent("Page_WifiChannel_ClickAp");
                setChannelCheckState(channelResult);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Runs on every start, so coming back from system settings triggers a fresh check and scan.
     */
    @Override
    public void onStart() {
        super.onStart();
        checkPermission();
    }

    /**
     * Pairs with pauseDrawing in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (channelChartView != null) {
            channelChartView.resumeDrawing();
        }
    }

    /**
     * Makes the tapped access point the only checked one, or unchecks it if it was already
     * checked. PARENT entries are searched through their children, and CHILD and DINK entries are
     * compared directly. For example, with A checked, tapping B gives A false and B true; tapping
     * B again gives B false.
     */
    private void setChannelCheckState(ChannelResult channel) {
        if (CollectionUtils.isEmpty(channelList)) {
            return;
        }
        // Entries of other view types keep their checked state.
        for (ChannelResult result : channelList) {
            switch (result.getViewType()) {
                case PARENT:
                    List<ChannelResult> childList = result.getChildList();
                    for (ChannelResult child : childList) {
                        if (ChannelResultUtil.isSameChannel(channel, child)) {
                            child.setChecked(!child.isChecked());
                        } else {
                            child.setChecked(false);
                        }
                    }
                    break;
                case CHILD:
                case DINK:
                    if (ChannelResultUtil.isSameChannel(channel, result)) {
                        result.setChecked(!result.isChecked());
                    } else {
                        result.setChecked(false);
                    }
                    break;
                default:
                    break;
            }
        }

        if (netSpotView != null) {
            netSpotView.setChannelList(channelList);
        }
        if (channelChartView != null) {
            // The chart's selected flag must be set before getChannelGroup runs, because
            // getChannelGroup reads it to move the checked item to the end.
            channelChartView.setListItemSelected(channel.isChecked());
            channelChartView.setChannelList(getChannelGroup(channelList));
        }
    }

    private void checkPermission() {
        // Does nothing while a check or scan is already marked in progress.
        if (!isScanning.get()) {
            if (getActivity() == null) {
                return;
            }
            isScanning.set(true);
            if (BaseSharedPreferencesUtil.isShowLocationPermissionDialog()) {
                BaseSharedPreferencesUtil.setLocationPermissionDialog();
                showRationaleDialog();
                // Cleared so the dialog's OK button can run this method again past the guard.
                isScanning.set(false);
                return;
            }
            // The loading state shows before either the permission request or the scan.
            onReady();
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            } else {
                onScanNearbyWifi();
            }
        }

    }

    /**
     * An empty grantResults array returns without changing any view. Only the first entry is
     * checked, since a single permission is requested.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length <= 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onScanNearbyWifi();
            } else {
                showPermissionLostView(NavigateType.LOCATION_PERMISSION);
            }
        }
    }

    private void onReady() {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        containerView.setVisibility(View.GONE);
        channelChartView.setVisibility(View.GONE);
    }

    private void showRationaleDialog() {
        if (getContext() == null) {
            return;
        }
        // A new dialog is built only when none is showing, so repeated calls don't stack dialogs.
        if (locationDialog == null || !locationDialog.isShowing()) {
            View v = ((LayoutInflater) SpeedTestApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.layout_location_permission_dialog, null);
            TextView textView = v.findViewById(R.id.tv_message);
            // The message joins the rationale text with three feature names, separated by commas.
            textView.setText(getString(R.string.request_location_permission_msg) + " " + getString(R.string.channel_interference) + "," + getString(R.string.security_level) + "," + getString(R.string.signal_strength));
            locationDialog = new AlertDialog.Builder(getContext())
                    .setView(v)
                    .setPositiveButton(android.R.string.ok, (dialog, button) -> checkPermission())
                    .show();
        }
    }

    /**
     * The type decides where the setting button goes: LOCATION_SERVICE opens location settings and
     * LOCATION_PERMISSION opens the app details page. Clearing isScanning lets the refresh link
     * start a new check.
     */
    private void showPermissionLostView(NavigateType type) {
        AppUtil.logEvent("Page_WifiChannel_SetEmpty_Show");
        isScanning.set(false);
        emptyView.setVisibility(View.VISIBLE);
        setting.setVisibility(View.VISIBLE);
        refresh.setVisibility(View.VISIBLE);
        containerView.setVisibility(View.GONE);
        channelChartView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyTextView.setText(R.string.location_permission_missing_text);
        setting.setText(R.string.open_permission);
        // The click listener is replaced on each call, so the most recent type wins.
        setting.setOnClickListener(v -> {
            AppUtil.logEvent("Page_WifiChannel_SetEmpty_Open");
            switch (type) {
                case LOCATION_SERVICE:
                    Navigator.navigateLocationServiceSetting(getContext());
                    break;
                case LOCATION_PERMISSION:
                    Navigator.navigateAppDetailsSetting(getContext());
                    break;
                default:
                    break;
            }
        });
    }

    private void showWifiLostView() {
        // Skips the call when the Wi-Fi-off state is already shown, detected from the button text.
        // The event is then logged only on a change of state, not on every tick.
        if (setting.getVisibility() == View.VISIBLE && setting.getText().equals(getString(R.string.turn_on_wifi))) {
            return;
        }
        AppUtil.logEvent("Page_WifiChannel_NoWifi_Show");
        emptyView.setVisibility(View.VISIBLE);
        setting.setVisibility(View.VISIBLE);
        // Refresh is hidden because the only action offered is turning Wi-Fi on.
        refresh.setVisibility(View.GONE);
        containerView.setVisibility(View.GONE);
        channelChartView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyTextView.setText(R.string.please_connect_to_wifi);
        setting.setText(R.string.turn_on_wifi);
        setting.setOnClickListener(v -> {
            AppUtil.logEvent("Page_WifiChannel_NoWifi_Click");
            SpeedTestUtils.openWifi(getContext());
        });
    }

    private void showSortMenu(View v) {
        if (getContext() == null) {
            return;
        }
        // The menu is built once, anchored to the first view passed in, and reused on later calls.
        if (popupMenu == null) {
            popupMenu = new PopupMenu(getContext(), v);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.wifi_analysis, popupMenu.getMenu());
            // Each choice replaces the comparator and re-sorts the current list in place. Unknown
            // items fall through to the fragment's onOptionsItemSelected.
            popupMenu.setOnMenuItemClickListener(item -> {
                item.setChecked(!item.isChecked());
                switch (item.getItemId()) {
                    case R.id.sort_by_signal:
                        comparatorImpl = new SignalLevelComparator();
                        refreshListView(SortType.SIGNAL);
                        return true;
                    case R.id.sort_by_ssid:
                        comparatorImpl = new SsidComparator();
                        refreshListView(SortType.SSID);
                        return true;
                    case R.id.sort_by_channel:
                        comparatorImpl = new ChannelComparator();
                        refreshListView(SortType.CHANNEL);
                        return true;
                    default:
                        return super.onOptionsItemSelected(item);
                }
            });
        }
        popupMenu.show();
    }

    private void onScanNearbyWifi() {
        if (scanDisposable != null) {
            scanDisposable.dispose();
        }
        // interval(0, 3 s) fires immediately and then every three seconds. getChannelList runs on
        // a newThread scheduler worker, and the result is handled on the main thread.
        Disposable disposable = Flowable.interval(0L, 3L, TimeUnit.SECONDS)
                .observeOn(Schedulers.newThread())
                .map(aLong -> getChannelList())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channelList -> {
                    // The checks run in order: location service, then Wi-Fi connection, then an
                    // empty list. The first one that fails picks the view and skips this tick's
                    // update.
                    if (!PermissionUtil.isLocationServiceEnable(SpeedTestApplication.getInstance())) {
                        showPermissionLostView(NavigateType.LOCATION_SERVICE);
                        return;
                    }
                    if (!SpeedTestUtils.isWifiConnected(getContext())) {
                        showWifiLostView();
                        return;
                    }
                    if (CollectionUtils.isEmpty(channelList)) {
                        // When PermissionUtil.isWonderfulOS() is true, an empty scan is shown as
                        // missing permission rather than as no networks nearby.
                        if (PermissionUtil.isWonderfulOS()) {
                            showPermissionLostView(NavigateType.LOCATION_PERMISSION);
                        } else {
                            showEmptyView();
                        }
                        return;
                    }
                    LogUtil.d(TAG, "channelList.size: " + channelList.size());
                    // The lambda parameter shadows the field, so this.channelList is needed to
                    // store the new list.
                    this.channelList = channelList;
                    showContentView();
                    if (netSpotView != null) {
                        netSpotView.setChannelList(channelList);
                    }
                    if (channelChartView != null) {
                        channelChartView.setChannelList(getChannelGroup(channelList));
                    }
                    // The Handler is created on the main thread, so deleteDirtyData runs there 200
                    // ms after the views get the new list.
                    new Handler().postDelayed(this::deleteDirtyData, 200L);
                }, throwable -> {
                    // An error ends the interval stream. Only the empty view is shown, and polling
                    // stops until onScanNearbyWifi runs again.
                    LogUtil.d(TAG, "throwable");
                    showEmptyView();
                });
        scanDisposable = disposable;
        disposables.add(disposable);
    }

    /**
     * Flattens the list for the chart. It copies the input, appends every PARENT's children, then
     * removes the parents. For example, [P(c1, c2), D] becomes [D, c1, c2]. The input list and the
     * child lists are not modified.
     */
    private List<ChannelResult> getChannelGroup(List<ChannelResult> channelList) {
        List<ChannelResult> children = new ArrayList<>();
        children.addAll(channelList);
        List<ChannelResult> parents = new ArrayList<>();
        for (ChannelResult result : children) {
            if (result.getViewType() == ChannelViewType.PARENT) {
                parents.add(result);
            }
        }
        for (ChannelResult result : parents) {
            children.addAll(result.getChildList());
        }
        for (ChannelResult result : parents) {
            children.remove(result);
        }
        // When an item is selected, the first checked entry moves to the end. With c1 checked, [D,
        // c1, c2] becomes [D, c2, c1].
        if (isListItemSelected()) {
            List<ChannelResult> temp = new ArrayList<>();
            for (ChannelResult result : children) {
                if (result.isChecked()) {
                    temp.add(result);
                    children.remove(result);
                    // The break is needed: removing from children and then continuing the for-each
                    // would throw ConcurrentModificationException.
                    break;
                }
            }
            children.addAll(temp);
        }
        return children;

    }

    /**
     * False when the chart view is absent.
     */
    private boolean isListItemSelected() {
        return channelChartView != null && channelChartView.isListItemSelected();
    }

    private void deleteDirtyData() {
        if (!CollectionUtils.isEmpty(channelList)) {
            // delete() runs only on a non-empty list.
            channelList.delete();
        }
        if (channelChartView == null) {
            return;
        }
        // The chart's selected flag is recomputed afterwards from whatever entries remain checked.
        // PARENT children are searched, and other entries are tested directly.
        boolean selected = false;
        for (ChannelResult result : channelList) {
            if (result.getViewType() == ChannelViewType.PARENT) {
                List<ChannelResult> childList = result.getChildList();
                for (ChannelResult temp : childList) {
                    if (temp.isChecked()) {
                        selected = true;
                        break;
                    }
                }
                // Leaves the outer loop once a checked child is found.
                if (selected) {
                    break;
                }
            } else {
                if (result.isChecked()) {
                    selected = true;
                    break;
                }
            }
        }
        channelChartView.setListItemSelected(selected);
    }

    private void showEmptyView() {
        // Guarded by visibility, so the event is logged and stopThread is called only when
        // switching into the empty state.
        if (emptyView.getVisibility() != View.VISIBLE) {
            AppUtil.logEvent("Page_WifiChannel_Empty_Show");
            emptyView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            emptyTextView.setText(R.string.no_wireless_nearby_hint);
            setting.setVisibility(View.GONE);
            refresh.setVisibility(View.GONE);
            containerView.setVisibility(View.GONE);
            channelChartView.setVisibility(View.GONE);
            channelChartView.stopThread();
        }
    }

    private void showContentView() {
        // Acts only when the container was hidden, so startThread isn't called again on every
        // three-second tick.
        if (containerView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            containerView.setVisibility(View.VISIBLE);
            channelChartView.setVisibility(View.VISIBLE);
            channelChartView.startThread();
        }
    }

    /**
     * A null type skips logging but still sorts. Only the list view is refreshed; the chart picks
     * up the new order on the next tick or tap.
     */
    private void refreshListView(SortType type) {
        if (type != null) {
            Bundle params = new Bundle();
            params.putString("Type", type.name());
            AppUtil.logEvent("Page_WifiChannel_Sort", params);
        }
        if (CollectionUtils.isEmpty(channelList)) {
            return;
        }
        sortList(channelList);
        if (netSpotView != null) {
            netSpotView.setChannelList(channelList);
        }
    }


    /**
     * Runs on the background thread. When startScan returns false, the ChannelList from instance()
     * is only sorted and returned.
     */
    private ChannelList getChannelList() {
        ChannelList channelList = ChannelList.instance();
        if (wifiManager != null && wifiManager.startScan()) {
            List<ScanResult> scanResultList = wifiManager.getScanResults();
            for (ScanResult scanResult : scanResultList) {
                LogUtil.d(TAG, "SSID: " + scanResult.SSID);
                // Keeps only results whose frequency maps to a channel above zero, giving each one
                // a random color.
                if (SpeedTestUtils.getChannel(scanResult.frequency) > 0) {
                    channelList.put(scanResult, randomColor());
                }
            }
            // updateLast receives the full, unfiltered scan list.
            channelList.updateLast(scanResultList);
        }
        sortList(channelList);
        return channelList;
    }

    /**
     * Null or empty lists are skipped. Any Throwable from the comparator is printed and not
     * rethrown.
     */
    private void sortList(List<ChannelResult> channelList) {
        try {
            if (CollectionUtils.isEmpty(channelList)) {
                return;
            }
            if (comparatorImpl != null) {
                Collections.sort(channelList, comparatorImpl);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * If rainbow is null or empty, or getRandom returns an index outside the array, the exception
     * falls back to R.color.blue.
     */
    @ColorInt
    private int randomColor() {
        try {
            int index = RandomUtil.getRandom(0, rainbow.length);
            return rainbow[index];
        } catch (Exception e) {
            return getResources().getColor(R.color.blue);
        }
    }

    /**
     * Clearing isScanning lets the next onStart or refresh run a new check.
     */
    @Override
    public void onPause() {
        super.onPause();
        isScanning.set(false);
        if (channelChartView != null) {
            channelChartView.pauseDrawing();
        }
    }

    /**
     * The chart's drawing thread stops here. showContentView starts it only when the container
     * goes from hidden to visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        isScanning.set(false);
        if (channelChartView != null) {
            channelChartView.stopThread();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared list is reset only when it holds entries.
        if (!CollectionUtils.isEmpty(channelList)) {
            channelList.reset();
        }
    }
}
