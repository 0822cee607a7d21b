/*
 * Runs a ping test of up to ten attempts against one URL and shows live and summary statistics.
 * The target comes from a Parcelable argument or from the editable target view, with a default URL
 * when that view is empty. startPingTest resets the counters and starts a once-per-second stream
 * that pings on an io thread and publishes results on the main thread. Failures are retried after
 * one second and recorded as zero-RTT placeholders, and a run of consecutive failures ends the
 * test as a timeout. Shared atomic counters feed the packet-loss percentage and rttSamples feeds
 * min/avg/max, which appear in a result dialog shown 500 ms after a run stops.
 */
package com.bravidor.speedtestmaster.toolbox.ping;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.report2.UrlStatusManager;
import com.bravidor.speedtestmaster.toolbox.base.NetworkAwareFragment;
import com.bravidor.speedtestmaster.toolbox.base.NoWiFiEmptyView;
import com.bravidor.speedtestmaster.toolbox.ping.adapter.ResultAdapter;
import com.bravidor.speedtestmaster.toolbox.ping.util.PingClient;
import com.bravidor.speedtestmaster.toolbox.ping.view.PingLogView;
import com.bravidor.speedtestmaster.toolbox.ping.view.PingSpeedDialView;
import com.bravidor.speedtestmaster.toolbox.ping.view.PingTestStatusView;
import com.bravidor.speedtestmaster.toolbox.ping.view.PingStatsView;
import com.bravidor.speedtestmaster.toolbox.ping.view.PingTargetView;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.vo.PingItemVO;
import com.bravidor.speedtestmaster.vo.PingResult;
import com.bravidor.speedtestmaster.vo.Result;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class PingTestFragment extends NetworkAwareFragment {

    private static final String TAG = PingTestFragment.class.getSimpleName();
    private LinearLayout contentLayout;
    private PingStatsView packetStatsView;
    private NoWiFiEmptyView noWifiView;
    private PingLogView rttHistogramView;
    private PingTestStatusView pingControlView;
    private PingTargetView urlInput;
    private PingSpeedDialView latencyChartView;
    private AlertDialog tipsDialog;
    private AlertDialog resultDialog;
    /**
     * The most recent result bound to the stats view; the result dialog is skipped while this is
     * null.
     */
    private PingResult lastResult;
    /**
     * Counts every attempt, failed ones included; incremented on the io thread and read on the
     * main thread, hence atomic.
     */
    private AtomicLong packetsTransmitted = new AtomicLong(0);
    private AtomicLong packetsReceived = new AtomicLong(0);
    /**
     * Reset by the first success after a retry, or when it has reached 5 and the next failure ends
     * the test.
     */
    private AtomicInteger consecutiveFailures = new AtomicInteger(0);
    /**
     * Set when a retry is scheduled and cleared by the next success, which also clears the failure
     * streak.
     */
    private AtomicBoolean retrying = new AtomicBoolean(false);
    /**
     * Holds only positive RTTs, so failure placeholders never affect min, avg or max.
     */
    private List<Integer> rttSamples = new ArrayList<>();
    PingItemVO pingItem;
    /**
     * True from resetStats until the first stop or timeout; compareAndSet on it ensures the result
     * dialog is scheduled at most once per run.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Kept so that stopping can remove it from the disposables container.
     */
    private Disposable pingSubscription;
    /**
     * Written from the io thread in pingOnce and read in onStop, so each access synchronizes on
     * the set itself.
     */
    private Set<String> testedUrls = new HashSet<>();

    @Override
    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.fragment_ping_test;
    }

    @Override
    protected void initView(View layout) {
        noWifiView = layout.findViewById(R.id.v_no_wifi);
        noWifiView.setTurnOnWifiClickEvent("Page_Ping_NoNetwork_Click");
        contentLayout = layout.findViewById(R.id.ll_ping_info_container);
        urlInput = new PingTargetView(getContext());
        urlInput.setOnClickListener(v -> {
            AppUtil.logEvent("Page_Ping_EditURL");
            showEditUrlPage();
        });
        contentLayout.addView(urlInput);

        packetStatsView = new PingStatsView(getContext());
        contentLayout.addView(packetStatsView);

        latencyChartView = new PingSpeedDialView(getContext());
        contentLayout.addView(latencyChartView);

        pingControlView = new PingTestStatusView(getContext());
        contentLayout.addView(pingControlView);

        rttHistogramView = new PingLogView(getContext());
        contentLayout.addView(rttHistogramView);

        // For a preset item the target view is hidden but still holds the URL, so getCurrentUrl
        // pings that URL; INVISIBLE keeps the view's layout space.
        if (pingItem != null && !pingItem.isCustomizedItem()) {
            urlInput.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(pingItem.getUrl())) {
                urlInput.setText(pingItem.getUrl());
            }
        }
    }

    /**
     * Counts are turned into strings, and loss is computed from the current counters, which
     * requires at least one transmitted packet.
     */
    private PingResult buildResult(float minRTT) {
        return new PingResult.Builder().packetsReceived("" + packetsReceived.get())
                .packetsTransmitted("" + packetsTransmitted.get())
                .packetLoss(calcPacketLoss()).minRTT(minRTT).build();
    }

    private void showEditUrlPage() {
        // Adds the input page through the child manager and puts it on the back stack, so Back
        // removes it; commitAllowingStateLoss avoids an exception if state is already saved.
        PingInputFragment fragment = new PingInputFragment();
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fl_ping_fragment_container, fragment)
                .addToBackStack(PingInputFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    @Override
    protected void onNetworkNone() {
        handleNoNetwork(false);
    }

    /**
     * Returns at once if the network came back before this ran. The full-page mode swaps the whole
     * page for the no-network view; otherwise the current test stops and an inline no-network
     * status is shown while the content stays visible.
     */
    private void handleNoNetwork(boolean fullPage) {
        if (AppUtil.isNetworkConnected(getContext())) return;

        if (fullPage) {
            AppUtil.logEvent("Page_Ping_NoNetwork_Show");
            noWifiView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            AppUtil.logEvent("Page_Ping_NoNetwork01_Show");
            stopPingTest();
            latencyChartView.reset();
            pingControlView.showNoNetwork();
        }
    }

    @Override
    protected void onNetworkMobile() {
        noWifiView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        pingControlView.showReady();
    }

    @Override
    protected void onNetworkWifi() {
        onNetworkMobile();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Preset items start automatically here, after initView has created the views the test
        // updates.
        if (pingItem != null && !pingItem.isCustomizedItem()) {
            AppUtil.logEvent("Page_Ping_Click_Start");
            startPingTest();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey("ping_item_args")) {
            this.pingItem = args.getParcelable("ping_item_args");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed so the dialogs do not outlive the fragment.
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // stopPing resets the UI and, if a run was still active, schedules the result dialog; the
        // URLs tested so far are then reported as a copy.
        stopPing();
        synchronized (testedUrls) {
            if (!CollectionUtils.isEmpty(testedUrls)) {
                UrlStatusManager.getInstance().reportUrlStatus(new ArrayList<>(testedUrls));
            }
        }
    }

    /**
     * Consecutive 5 times timeouts cause the test stops.
     ***/
    private void onPingTimeout() {
        AppUtil.logEvent("Page_Ping_Timeout");
        pingControlView.showTimeout();
        // Ends the run only if it was still active, so a stop that already happened does not
        // schedule a second dialog.
        if (running.compareAndSet(true, false)) {
            new Handler().postDelayed(() -> showResultDialog(), 500);
        }
    }

    /**
     * Must run before the stream starts: counters and the failure streak start at zero, running
     * becomes true, and the target cannot be edited during the test.
     */
    private void resetStats() {
        rttSamples.clear();
        packetsTransmitted.set(0);
        packetsReceived.set(0);
        consecutiveFailures.set(0);
        retrying.set(false);
        running.set(true);
        urlInput.setEnabled(false);
        urlInput.setTextColor(getResources().getColor(R.color.logoColor));
        pingControlView.showTesting();
        rttHistogramView.clearLog();
    }

    private void stopPing() {
        urlInput.setEnabled(true);
        urlInput.setTextColor(getResources().getColor(R.color.textDarkPrimary));
        pingControlView.hideProgress();
        latencyChartView.reset();
        // Only the call that actually ends an active run, with the network up, schedules the
        // dialog; later calls only reset the UI.
        if (running.compareAndSet(true, false) && AppUtil.isNetworkConnected(getContext())) {
            // Show result dialog after ping completed.
            new Handler().postDelayed(() -> showResultDialog(), 500);
        }
    }

    private void onPingResult(PingResult result) {
        // A reply under a millisecond still counts as an answer, so round up.
        int rtt = (int) Math.ceil(result.getMinRTT());
        if (rtt > 0) {
            rttSamples.add(rtt);
        }
        lastResult = result;
        packetStatsView.bindResult(lastResult);
        latencyChartView.setDialValue(rtt);
        rttHistogramView.addResult(rtt);
    }

    /**
     * The attempt is counted before pinging, so it still counts toward loss when the ping fails.
     * Null signals failure, and the caller turns it into an exception to trigger a retry.
     */
    private PingResult pingOnce() {
        packetsTransmitted.incrementAndGet();
        String url = getCurrentUrl();
        synchronized (testedUrls) {
            testedUrls.add(url);
        }
        String result = PingClient.ping(url);
        if (!TextUtils.isEmpty(result) && PingClient.getPacketLoss(result) == 0f) { // success
            float minRTT = PingClient.getMinRtt(result);
            packetsReceived.incrementAndGet();
            return buildResult(minRTT);
        } else {
            return null;
        }
    }

    private void showResultDialog() {
        // A dialog is never stacked on one that is already showing.
        if (getContext() == null || lastResult == null) return;
        if (resultDialog != null && resultDialog.isShowing()) return;

        AppUtil.logEvent("Page_Ping_Result_Show");

        // Success means at least one positive RTT was sampled.
        boolean success = !CollectionUtils.isEmpty(rttSamples);
        List<Result> items = buildResultList(lastResult);
        View resultView = getLayoutInflater().inflate(R.layout.diag_ping_result, null);
        ImageView statusIv = resultView.findViewById(R.id.iv_ping_result_status);
        TextView statusTv = resultView.findViewById(R.id.tv_ping_result_status);
        if (success) {
            statusIv.setImageResource(R.drawable.ping_result_success);
            statusTv.setText(String.format(getString(R.string.pg_result_suc), getCurrentUrl()));
        } else {
            statusIv.setImageResource(R.drawable.ping_result_fail);
            statusTv.setText(String.format(getString(R.string.pg_result_fail), getCurrentUrl()));
        }
        RecyclerView itemList = resultView.findViewById(R.id.ping_items_list);
        // Three columns lay out the six items as two rows: loss, sent and received, then min, avg
        // and max.
        itemList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        ResultAdapter adapter = new ResultAdapter(getContext(), items);
        itemList.setAdapter(adapter);
        resultDialog = new AlertDialog.Builder(getContext())
                .setView(resultView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void showTipsDialog() {
        if (getContext() != null) {
            tipsDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.ping_tips)
                    .setView(R.layout.diag_ping_tips)
                    .show();
        }
    }

    private void stopPingTest() {
        // Removing from a CompositeDisposable also disposes the subscription, which stops further
        // pings before the UI is reset.
        if (disposables != null && pingSubscription != null) {
            disposables.remove(pingSubscription);
        }
        stopPing();
    }

    private void startPingTest() {
        resetStats();

        // The interval emits at once and then every second, and take caps each subscription at 10
        // ticks. The buffer holds ticks while a slow ping blocks the single io worker, which also
        // keeps the pings one at a time.
        pingSubscription = Flowable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(10L)
                .onBackpressureBuffer(10 * 1000)
                .observeOn(Schedulers.io())
                .map(tick -> {
                    LogUtil.d(TAG, "map: " + Thread.currentThread().getName());
                    PingResult pingResult = pingOnce();
                    if (pingResult == null) {
                        // Throwing sends the failure to retryWhen, which resubscribes the whole
                        // chain from the interval.
                        throw new RuntimeException();
                    }
                    return pingResult;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    LogUtil.d(TAG, "complete: " + Thread.currentThread().getName());
                    // Reached after 10 ticks of one subscription complete without a failure.
                    stopPing();
                })
                .retryWhen(new Function<Flowable<Throwable>, Publisher<?>>() {
                    @Override
                    public Publisher<?> apply(Flowable<Throwable> throwableFlowable) throws Exception {
                        return throwableFlowable.flatMap(throwable -> {
                            // The counter reaches 5 after five retried failures, so the sixth
                            // consecutive failure resets it, reports the timeout and ends the
                            // stream with an error; the error handler's stopPing then finds
                            // running already false.
                            if (consecutiveFailures.compareAndSet(5, 0)) {
                                LogUtil.d(TAG, "stop: " + Thread.currentThread().getName());
                                onPingTimeout();
                                return Flowable.error(throwable);
                            }
                            LogUtil.d(TAG, "retryWhen: " + Thread.currentThread().getName());
                            // While at most 10 attempts have been made, a failure adds a zero-RTT
                            // placeholder to update the loss stats, extends the streak and
                            // resubscribes after one second.
                            if (packetsTransmitted.get() <= 10) {
                                onPingResult(buildResult(0f));
                                consecutiveFailures.incrementAndGet();
                                retrying.set(true);
                                return Flowable.timer(1L, TimeUnit.SECONDS);
                            }
                            // Beyond 10 attempts a failure ends the stream instead of retrying.
                            return Flowable.error(throwable);
                        });
                    }
                })
                .subscribe(result -> {
                    LogUtil.d(TAG, "onNext: " + Thread.currentThread().getName());
                    // Each retry restarts take(10), so the total is bounded here: once more than
                    // 10 attempts have been sent, the extra result is dropped and the run ends.
                    if (packetsTransmitted.get() > 10) {
                        disposables.remove(pingSubscription);
                        stopPing();
                        return;
                    }
                    if (consecutiveFailures != null && retrying.compareAndSet(true, false)) {
                        consecutiveFailures.set(0);
                    }
                    onPingResult(result);
                }, throwable -> {
                    LogUtil.d(TAG, "error: " + Thread.currentThread().getName());
                    stopPing();
                });

        // Added to the container so the fragment's disposal also disposes the test stream.
        disposables.add(pingSubscription);
    }

    private String getCurrentUrl() {
        // The same fallback URL is pinged, recorded in testedUrls and named in the result dialog.
        return TextUtils.isEmpty(urlInput.getText()) ? AppUtil.getDefaultPingUrl() : urlInput.getText();
    }

    private List<Result> buildResultList(PingResult pingResult) {
        List<Result> list = new ArrayList<>();
        if (pingResult == null) {
            return list;
        }
        list.add(createResultItem(R.string.stat_packet_loss, null, pingResult.getPacketLoss()));
        list.add(createResultItem(R.string.stat_packets_sent, null, pingResult.getPacketsTransmitted()));
        list.add(createResultItem(R.string.stat_packets_received, null, pingResult.getPacketsReceived()));

        Result minRTTItem = createResultItem(R.string.stat_min_rtt, null, "N/A");
        Result rttAvgItem = createResultItem(R.string.stat_avg_rtt, null, "N/A");
        Result maxRTTItem = createResultItem(R.string.stat_max_rtt, null, "N/A");
        if (!CollectionUtils.isEmpty(rttSamples)) {
            Integer minRTT = Collections.min(rttSamples);
            if (minRTT > 0) {
                minRTTItem.setResult(String.valueOf(minRTT));
                minRTTItem.setUnit("ms");
            }
            Integer maxRTT = Collections.max(rttSamples);
            if (maxRTT > 0) {
                maxRTTItem.setResult(String.valueOf(maxRTT));
                maxRTTItem.setUnit("ms");
            }

            Integer rttTotal = 0;
            for (Integer rtt : rttSamples) {
                rttTotal += rtt;
            }
            if (rttTotal > 0) {
                // Integer division truncates: samples of 10 and 11 give 21 / 2 = 10.
                rttAvgItem.setResult(String.valueOf(rttTotal / rttSamples.size()));
                rttAvgItem.setUnit("ms");
            }
        }
        list.add(minRTTItem);
        list.add(rttAvgItem);
        list.add(maxRTTItem);
        return list;
    }

    private String calcPacketLoss() {
        // With 10 sent and 7 received the ratio is 0.3, shown as "30.0%". Setting the minimum
        // fraction digits to 1 also raises the maximum, so 1/3 with HALF_UP becomes "33.3%";
        // Locale.US fixes the decimal point.
        double lossRatio = ((double) (packetsTransmitted.get() - packetsReceived.get())) / packetsTransmitted.get();
        NumberFormat percentInstance = NumberFormat.getPercentInstance(Locale.US);
        percentInstance.setMinimumFractionDigits(1);
        percentInstance.setRoundingMode(RoundingMode.HALF_UP);
        return percentInstance.format(lossRatio);
    }

    private Result createResultItem(@StringRes int titleResId, String unit, String result) {
        Result item = new Result();
        item.setTitleResid(titleResId);
        if (!TextUtils.isEmpty(unit)) {
            item.setUnit(unit);
        }
        item.setResult(result);
        return item;
    }

    private void initTipsButton() {
        if (getActivity() != null) {
            // Reuses the activity's shared title button id, replacing its image and its click
            // listener.
            ImageView tipsButton = getActivity().findViewById(R.id.title_refresh_button);
            tipsButton.setVisibility(View.VISIBLE);
            tipsButton.setImageResource(R.drawable.ping_tips);
            tipsButton.setOnClickListener(v -> {
                AppUtil.logEvent("Page_Ping_Click_PTips");
                showTipsDialog();
            });
        }
    }

    /**
     * The target view is filled first, so getCurrentUrl and testedUrls see the new URL for this
     * run.
     */
    public void startPingForUrl(String url) {
        urlInput.setText(url);
        startPingTest();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTipsButton();
        if (getView() != null) {
            // Posted so the connectivity check runs after view setup has finished.
            getView().post(() -> {
                if (!AppUtil.isNetworkConnected(getContext())) {
                    handleNoNetwork(true);
                }
            });
        }
        // The control view reports whether a test is running, so a single button serves as both
        // start and stop.
        pingControlView.setOnTestClickEventListener(isRunning -> {
            if (isRunning) {
                AppUtil.logEvent("Page_Ping_Click_Stop");
                stopPingTest();
            } else {
                AppUtil.logEvent("Page_Ping_Click_Start");
                startPingTest();
            }
        });
    }
}
