/*
 * Shows nearby Wi-Fi access points on a channel chart and in a list view, refreshed by periodic
 * scans. loadChannels polls every 30 seconds: scanChannels builds and sorts a ChannelList off the
 * main thread, and the main-thread subscriber picks among the no-Wi-Fi, permission, empty and
 * chart states and feeds both views. The channelList field is the shared state: list clicks toggle
 * checked flags on its entries, sort choices reorder it, and buildFlatList flattens it for the
 * chart. Chart drawing is paused, resumed and stopped with the fragment lifecycle, and restarted
 * when the chart is shown again.
 */
package com.bravidor.speedtestmaster.toolbox.wifichannel;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.Navigator;
import com.bravidor.speedtestmaster.toolbox.base.NetworkAwareFragment;
import com.bravidor.speedtestmaster.toolbox.base.NoWiFiEmptyView;
import com.bravidor.speedtestmaster.toolbox.wifianalysis.view.ChannelChartView;
import com.bravidor.speedtestmaster.toolbox.wifianalysis.view.NetSpotView;
import com.bravidor.speedtestmaster.toolbox.wifichannel.sort.ChannelComparator;
import com.bravidor.speedtestmaster.toolbox.wifichannel.sort.SignalLevelComparator;
import com.bravidor.speedtestmaster.toolbox.wifichannel.sort.SortKey;
import com.bravidor.speedtestmaster.toolbox.wifichannel.sort.SsidComparator;
import com.bravidor.speedtestmaster.toolbox.channel.type.ChannelViewType;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.PermissionUtil;
import com.bravidor.speedtestmaster.utils.RandomUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.view.DotPollingView;
import com.bravidor.speedtestmaster.vo.ChannelList;
import com.bravidor.speedtestmaster.vo.ChannelResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WifiChannelFragment extends NetworkAwareFragment {
    private static final String TAG = "WifiAnalyzeFragment";

    protected TextView titleText;
    protected TextView settingsLink;
    private PopupMenu sortMenu;
    private DotPollingView loadingView;
    private NoWiFiEmptyView noWifiView;
    private RelativeLayout permissionView;
    private LinearLayout emptyLayout;
    private LinearLayout chartContainer;
    private ImageView sortButton;
    private ChannelChartView chartView;
    private NetSpotView netSpotView;

    private WifiManager wifiManager;

    /**
     * Palette read from an array resource in initView; randomColor picks one entry for each access
     * point kept by a scan.
     */
    private int[] channelColors;

    /**
     * Ordering used by sortList. onViewCreated sets the SSID order as the default and the sort
     * menu replaces it; while it is null, sorting is skipped.
     */
    private Comparator sortComparator;
    /**
     * Starts as an empty list, so the emptiness checks in the click, sort and destroy handlers
     * work before the first scan; each non-empty scan replaces it.
     */
    private ChannelList channelList = new ChannelList();

    /**
     * The early return while the view is already visible keeps the show event from being logged on
     * every 30-second scan while Wi-Fi stays off.
     */
    private void showNoWifi() {
        if (noWifiView.getVisibility() == View.VISIBLE) {
            return;
        }
        AppUtil.logEvent("Page_WifiChannel_NoWifi_Show");
        noWifiView.setVisibility(View.VISIBLE);
        sortButton.setVisibility(View.GONE);

        emptyLayout.setVisibility(View.GONE);
        permissionView.setVisibility(View.GONE);
        chartContainer.setVisibility(View.GONE);
        chartView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Sorts in place with the current comparator. Empty lists are left as they are, and any
     * exception thrown during sorting is printed and swallowed, leaving the list in whatever order
     * it reached.
     */
    private void sortList(List<ChannelResult> list) {
        try {
            if (CollectionUtils.isEmpty(list) || sortComparator == null) {
                return;
            }
            Collections.sort(list, sortComparator);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Recomputes the chart's selection flag from the checked states in channelList: for a PARENT
     * entry only its children are checked, for any other entry the entry itself. loadChannels
     * calls it 200 ms after each refresh.
     */
    private void updateSelectionState() {
        if (!CollectionUtils.isEmpty(channelList)) {
            channelList.delete();
        }
        if (chartView == null) {
            return;
        }
        boolean isItemSelected = false;
        // The inner break only leaves the child loop, so the outer loop needs the second
        // isItemSelected check to stop at the first checked child.
        for (ChannelResult channelResult : channelList) {
            if (channelResult.getViewType() == ChannelViewType.PARENT) {
                for (ChannelResult subChannelResult : channelResult.getChildList()) {
                    if (subChannelResult.isChecked()) {
                        isItemSelected = true;
                        break;
                    }
                }
                if (isItemSelected) {
                    break;
                }
            } else {
                if (channelResult.isChecked()) {
                    isItemSelected = true;
                    break;
                }
            }
        }
        chartView.setListItemSelected(isItemSelected);
    }

    // Replaces parent entries by their children; when the chart has a selection, the checked entry is moved to the end.
    private List<ChannelResult> buildFlatList(List<ChannelResult> channelList) {
        List<ChannelResult> allList = new ArrayList<>();
        allList.addAll(channelList);

        List<ChannelResult> parentList = new ArrayList<>();
        for (ChannelResult channelResult : allList) {
            if (channelResult.getViewType() == ChannelViewType.PARENT) {
                parentList.add(channelResult);
            }
        }
        for (ChannelResult parentChannelResult : parentList) {
            allList.addAll(parentChannelResult.getChildList());
        }
        for (ChannelResult parentChannelResult : parentList) {
            allList.remove(parentChannelResult);
        }

        if (isChartItemSelected()) {
            List<ChannelResult> selectedList = new ArrayList<>();
            // Only the first checked entry is moved, and the break right after remove also keeps
            // the for-each from iterating over a modified list. For example, [A, B(checked), C]
            // becomes [A, C, B].
            for (ChannelResult channelResult : allList) {
                if (channelResult.isChecked()) {
                    selectedList.add(channelResult);
                    allList.remove(channelResult);
                    break;
                }
            }
            allList.addAll(selectedList);
        }
        return allList;
    }

    /**
     * Runs on a background thread from loadChannels. It starts a Wi-Fi scan and copies the results
     * currently available; if reading them throws, the list is returned unsorted. Results whose
     * frequency gives no channel above 0 are skipped, and each kept result gets a random palette
     * color.
     */
    private ChannelList scanChannels() {
        ChannelList channelList = ChannelList.instance();
        if (wifiManager != null) {
            wifiManager.startScan();

            List<ScanResult> scanResultList;
            try {
                scanResultList = new ArrayList<>(wifiManager.getScanResults());
            } catch (Exception e) {
                return channelList;
            }
            for (ScanResult scanResult : scanResultList) {
                LogUtil.d(TAG, "SSID: " + scanResult.SSID);
                if (SpeedTestUtils.getChannel(scanResult.frequency) > 0) {
                    channelList.put(scanResult, randomColor());
                }
            }
            channelList.updateLast(scanResultList);
        }
        // Sorting here, off the main thread, means the subscriber receives an already ordered
        // list.
        sortList(channelList);
        return channelList;
    }

    /**
     * If the lookup throws, for example because channelColors is null or the index falls outside
     * the array, the normal bar color resource is returned instead.
     */
    @ColorInt
    private int randomColor() {
        try {
            int index = RandomUtil.getRandom(0, channelColors.length);
            return channelColors[index];
        } catch (Exception e) {
            return getResources().getColor(R.color.colorChartNormalBar);
        }
    }

    private boolean isChartItemSelected() {
        return chartView != null && chartView.isListItemSelected();
    }

    /**
     * Called after the menu has stored the new comparator. It logs the chosen key even when there
     * is nothing to sort, then re-sorts channelList in place and hands it to the list view. The
     * chart is not updated here and keeps its order until the next refresh or click.
     */
    private void applySort(SortKey key) {
        if (key != null) {
            Bundle bundle = new Bundle();
            bundle.putString("Type", key.name());
            AppUtil.logEvent("Page_WifiChannel_Sort", bundle);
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
     * Toggles every entry whose id matches the clicked one and unchecks all others. It looks at
     * the children of PARENT entries and at CHILD and DINK entries themselves, so a second click
     * on the same id clears the selection.
     */
    private void onChannelClicked(ChannelResult channelResult) {
        if (CollectionUtils.isEmpty(channelList)) {
            return;
        }
        for (ChannelResult item : channelList) {
            switch (item.getViewType()) {
                case PARENT: {
                    List<ChannelResult> childrenList = item.getChildList();
                    for (ChannelResult child : childrenList) {
                        if (ChannelResultUtil.isSameChannel(channelResult, child)) {
                            child.setChecked(!child.isChecked());
                        } else {
                            child.setChecked(false);
                        }
                    }
                    break;
                }
                case CHILD:
                case DINK: {
                    if (ChannelResultUtil.isSameChannel(channelResult, item)) {
                        item.setChecked(!item.isChecked());
                    } else {
                        item.setChecked(false);
                    }
                    break;
                }
            }
        }

        if (netSpotView != null) {
            netSpotView.setChannelList(channelList);
        }
        if (chartView != null) {
            // The chart's selection flag follows the clicked entry's checked state, and the chart
            // gets a fresh flattened list with the checked entry moved to the end.
            chartView.setListItemSelected(channelResult.isChecked());
            chartView.setChannelList(buildFlatList(channelList));
        }
    }

    private void showChart() {
        // Runs only when the container is hidden or the list view reports an empty list, so a
        // refresh while a non-empty chart is already showing does nothing.
        if (chartContainer.getVisibility() != View.VISIBLE || netSpotView.isListEmpty()) {
            chartContainer.setVisibility(View.VISIBLE);

            chartView.setVisibility(View.VISIBLE);
            sortButton.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            permissionView.setVisibility(View.GONE);
            noWifiView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);

            chartView.startThread();
        }
    }

    /**
     * Switches to the empty state once per transition, logging the event and stopping the chart's
     * drawing thread; calls made while it is already visible do nothing.
     */
    private void showEmpty() {
        if (emptyLayout.getVisibility() != View.VISIBLE) {
            AppUtil.logEvent("Page_WifiChannel_Empty_Show");
            emptyLayout.setVisibility(View.VISIBLE);
            sortButton.setVisibility(View.GONE);
            noWifiView.setVisibility(View.GONE);

            permissionView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            chartContainer.setVisibility(View.GONE);
            chartView.stopThread();
        }
    }

    private void showSortMenu(View view) {
        if (getContext() == null) {
            return;
        }
        // The popup is built once, anchored to the view from the first click, and reused
        // afterwards. Each item stores its comparator before calling applySort, which reads that
        // field; any other id falls through to the fragment's options handling.
        if (sortMenu == null) {
            sortMenu = new PopupMenu(getContext(), view);
            sortMenu.getMenuInflater().inflate(R.menu.wifi_channel_list_sort_menu, sortMenu.getMenu());
            sortMenu.setOnMenuItemClickListener(item -> {
                item.setChecked(!item.isChecked());
                switch (item.getItemId()) {
                    case R.id.menu_sort_channel: {
                        sortComparator = new ChannelComparator();
                        applySort(SortKey.CHANNEL);
                        return true;
                    }
                    case R.id.menu_sort_signal_strength: {
                        sortComparator = new SignalLevelComparator();
                        applySort(SortKey.SIGNAL);
                        return true;
                    }
                    case R.id.menu_sort_ssid: {
                        sortComparator = new SsidComparator();
                        applySort(SortKey.SSID);
                        return true;
                    }
                }
                return super.onOptionsItemSelected(item);
            });
        }
        sortMenu.show();
    }

    @Override
    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.wifi_aalyzer_content_layout;
    }

    @Override
    protected void initView(View rootView) {
        loadingView = rootView.findViewById(R.id.loadingView);
        noWifiView = rootView.findViewById(R.id.noWifiView);
        permissionView = rootView.findViewById(R.id.permissionView);
        titleText = rootView.findViewById(R.id.titleText);
        settingsLink = rootView.findViewById(R.id.settingsLink);
        chartContainer = rootView.findViewById(R.id.chartContainer);
        chartView = rootView.findViewById(R.id.wifiChart);
        netSpotView = rootView.findViewById(R.id.netspotView);
        emptyLayout = rootView.findViewById(R.id.emptyLayout);
        ImageView emptyIcon = rootView.findViewById(R.id.emptyIcon);
        TextView emptyText = rootView.findViewById(R.id.emptyText);

        emptyIcon.setImageResource(R.drawable.ic_wifi_unavailable);
        emptyText.setText(R.string.wifi_channel_is_crowded);
        noWifiView.setTurnOnWifiClickEvent("Page_WifiChannel_NoWifi_Click");

        // The WifiManager comes from the application context, not the fragment's own context.
        wifiManager = (WifiManager) SpeedTestApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        channelColors = getResources().getIntArray(R.array.minimal);

        // showLocationPermissionPrompt later replaces this title.
        titleText.setText(R.string.channel_permission_title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared list is reset only when it holds entries.
        if (!CollectionUtils.isEmpty(channelList)) {
            channelList.reset();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Chart drawing follows the lifecycle: it is paused here and resumed in onResume, and its
        // thread is stopped in onStop until showChart starts it again.
        if (chartView != null) {
            chartView.pauseDrawing();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chartView != null) {
            chartView.resumeDrawing();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (chartView != null) {
            chartView.stopThread();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.d(TAG, "onViewCreated");
        if (getActivity() == null) {
            return;
        }
        // Sets the default SSID ordering and wires the sort button, which is looked up in the
        // activity's layout rather than the fragment's. Nothing is wired when the fragment has no
        // activity.
        sortComparator = new SsidComparator();
        sortButton = getActivity().findViewById(R.id.menu_sort);
        sortButton.setImageResource(R.drawable.ic_sort_list);
        sortButton.setOnClickListener(v -> showSortMenu(v));
        // Each list click is logged and applied; any exception from the click handling is printed
        // instead of propagating to the view.
        netSpotView.setChildItemClickListener(result -> {
            try {
                AppUtil.logEvent("Page_WifiChannel_ClickAp");
                onChannelClicked(result);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    // Rescans the Wi-Fi channels right away and then every 30 seconds.
    protected void loadChannels() {
        // Without the inherited disposables container there is nowhere to register the
        // subscription, so no polling starts.
        if (disposables == null) {
            return;
        }
        // Ticks are moved to a new thread for the scan, and results come back on the main thread
        // before any view is touched.
        io.reactivex.disposables.Disposable disposable = io.reactivex.Flowable.interval(0L, 30L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                .map(aLong -> scanChannels())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(channels -> {
                    // Wi-Fi connectivity is checked first, so a disconnected device shows the
                    // no-Wi-Fi state even when the scan returned entries.
                    if (!SpeedTestUtils.isWifiConnected(getContext())) {
                        showNoWifi();
                        return;
                    }
                    if (CollectionUtils.isEmpty(channels)) {
                        // An empty scan shows the permission view on systems flagged by
                        // PermissionUtil.isWonderfulOS, and the empty state otherwise.
                        if (PermissionUtil.isWonderfulOS()) {
                            showPermissionView();
                        } else {
                            showEmpty();
                        }
                    } else {
                        LogUtil.d(TAG, "channelList.size: " + channels.size());
                        // The field is replaced before the views are fed, so later clicks and
                        // sorts act on this scan's entries.
                        channelList = channels;
                        showChart();

                        if (netSpotView != null) {
                            netSpotView.setChannelList(channels);
                        }
                        if (chartView != null) {
                            chartView.setChannelList(buildFlatList(channels));
                        }
                        // The Handler is created on the main thread here, so the selection update
                        // runs there 200 ms after the views get the new list.
                        new Handler().postDelayed(() -> updateSelectionState(), 200);
                    }
                }, throwable -> {
                    // An error ends the interval stream, so after the empty state is shown this
                    // subscription runs no further scans.
                    LogUtil.d(TAG, "throwable");
                    showEmpty();
                });
        disposables.add(disposable);
    }

    /**
     * Shows the permission view with the second permission title and makes the settings link open
     * the location settings; each call replaces the link's click listener.
     */
    protected void showLocationPermissionPrompt() {
        AppUtil.logEvent("Permission2_WifiChannel_Show");
        showPermissionView();
        titleText.setText(R.string.permission_title_2);
        settingsLink.setOnClickListener(view -> {
            AppUtil.logEvent("Permission2_WifiChannel_Allow");
            Navigator.navigateLocationServiceSetting(getContext());
        });
    }

    /**
     * Shows the permission view inside the chart container, which is made visible for it, and
     * hides the sort button and the other states; unlike showEmpty, it leaves the chart thread
     * running.
     */
    protected void showPermissionView() {
        permissionView.setVisibility(View.VISIBLE);
        chartContainer.setVisibility(View.VISIBLE);
        sortButton.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        noWifiView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }
}
