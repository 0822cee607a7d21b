/*
 * Runs a ping test of PING_COUNT rounds against the host shown in the URL header, updates the live
 * views, and ends with a summary dialog. doPingTest builds an RxJava chain that ticks once a
 * second, runs requestPing on an IO thread and delivers each PingResult to the main thread, where
 * onTestingUpdateUI records it. requestPing bumps the shared sent and received counters, and it
 * returns null when a ping fails. The chain turns that null into an error, and retryWhen then
 * waits a second and resubscribes, up to RETRY_COUNT times in a row. onTestReadyUpdateUI resets
 * all run state first, and onTestStoppedUpdateUI or onRetryFailedUI closes the run, with isTesting
 * letting only one of them schedule the result dialog.
 */
package com.bravidor.speedtestmaster.toolbox.ping;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.bravidor.speedtestmaster.report.ReportManager;
import com.bravidor.speedtestmaster.toolbox.base.BaseToolFragment;
import com.bravidor.speedtestmaster.toolbox.ping.adapter.ResultAdapter;
import com.bravidor.speedtestmaster.vo.PingResult;
import com.bravidor.speedtestmaster.toolbox.ping.util.PingClient;
import com.bravidor.speedtestmaster.toolbox.ping.view.PingBottomView;
import com.bravidor.speedtestmaster.toolbox.ping.view.PingDashBoardView;
import com.bravidor.speedtestmaster.toolbox.ping.view.PingOperationView;
import com.bravidor.speedtestmaster.toolbox.ping.view.PingResultHeadView;
import com.bravidor.speedtestmaster.toolbox.ping.view.PingUrlHeadView;
import com.bravidor.speedtestmaster.vo.Result;
import com.bravidor.speedtestmaster.utils.LogUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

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

import org.reactivestreams.Publisher;

public class PingFragment extends BaseToolFragment {

    private static final String TAG = "PingFragment";

    /**
     * The five header, dashboard, control and bottom views are built in code and stacked into the
     * layout's root in the order they are added.
     */
    private PingUrlHeadView urlHeadView;
    private PingResultHeadView resultHeadView;
    private PingDashBoardView dashBoardView;
    private PingOperationView operationView;
    private PingBottomView bottomView;

    private AlertDialog resultDialog;
    private AlertDialog tipsDialog;

    /**
     * These counters are atomic because requestPing updates them on an IO thread while the main
     * thread reads them. onTestReadyUpdateUI is the only place that resets them, so they keep
     * counting across retries.
     */
    private AtomicLong packetsTransmitted = new AtomicLong(0);
    private AtomicLong packetsReceivedCount = new AtomicLong(0);

    /**
     * retryCount counts failures in a row, and isRetrying marks that the last event was a retry so
     * the next success can clear the count.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);
    private AtomicBoolean isRetrying = new AtomicBoolean(false);
    private Disposable testDisposable;

    /**
     * Whole-millisecond RTTs of successful replies, read only on the main thread. The result
     * dialog derives its min, avg and max from this list.
     */
    private List<Integer> minRTTList = new ArrayList<>();
    private PingResult finalPingResult;
    private AtomicBoolean isTesting = new AtomicBoolean(false);

    private static final int RETRY_COUNT = 5;
    private static final long RESULT_DIALOG_DELAY_MILLIS = 500;

    public static final int PING_COUNT = 10;
    /**
     * Every host pinged since the fragment was created, guarded by its own monitor because the IO
     * thread adds to it and onStop reads it.
     */
    private Set<String> resources = new HashSet<>();

    @Override
    protected void initViews(View view) {
        LinearLayout rootView = view.findViewById(R.id.root);
        urlHeadView = new PingUrlHeadView(getContext());
        urlHeadView.setOnClickListener(v -> {
            AppUtil.logEvent("Page_Ping_EditURL");
            navigateToUrlEditFragment();
        });
        rootView.addView(urlHeadView);

        resultHeadView = new PingResultHeadView(getContext());
        rootView.addView(resultHeadView);

        dashBoardView = new PingDashBoardView(getContext());
        rootView.addView(dashBoardView);

        operationView = new PingOperationView(getContext());
        rootView.addView(operationView);

        bottomView = new PingBottomView(getContext());
        rootView.addView(bottomView);
    }

    @Override
    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.fragment_ping_tool;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView() != null) {
            // The connectivity check is posted 100 ms later instead of running inline.
            getView().postDelayed(() -> {
                if (!AppUtil.isNetworkConnected(getContext())) {
                    showNetworkErrorDialog();
                }
            }, 100);
        }

        // The control view reports whether its click means stop or start, so the same button
        // toggles the test.
        operationView.setOnTestClickEventListener(stop -> {
            if (stop) {
                AppUtil.logEvent("Page_Ping_Click_Stop");
                stopPingTest();
            } else {
                AppUtil.logEvent("Page_Ping_Click_Start");
                doPingTest();
            }
        });
        if (getActivity() != null) {
            // The tips icon sits in the host activity's toolbar, not in this fragment's layout.
            View rightIconView = getActivity().findViewById(R.id.iv_right);
            rightIconView.setOnClickListener(v -> {
                AppUtil.logEvent("Page_Ping_Click_PTips");
                showTipsDialog();
            });
        }
    }

    private void showTipsDialog() {
        tipsDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.tips)
                .setView(R.layout.layout_ping_test_tips_dialog)
                .show();
    }

    private void navigateToUrlEditFragment() {
        PingUrlEditFragment urlPickDialog = new PingUrlEditFragment();
        // The edit screen is added over fl_container and placed on the back stack, so going back
        // returns to the ping screen.
        getChildFragmentManager().beginTransaction()
                .add(R.id.fl_container, urlPickDialog)
                .addToBackStack(urlPickDialog.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    public void startPing(String target) {
        urlHeadView.setText(target);
        doPingTest();
    }

    private void doPingTest() {
        onTestReadyUpdateUI();

        // When retryWhen resubscribes, this interval restarts from zero and take allows another
        // PING_COUNT ticks. The counters keep their totals, so the checks against
        // packetsTransmitted are what limit the total number of pings.
        testDisposable = Flowable
                .interval(0, 1, TimeUnit.SECONDS)
                .take(PING_COUNT)
                .onBackpressureBuffer(10000)
                .observeOn(Schedulers.io())
                .map(aLong -> {
                    LogUtil.d(TAG, "map: " + Thread.currentThread().getName());
                    PingResult result = requestPing();
                    // A failed ping becomes an error so that retryWhen below can handle it.
                    if (result == null) {
                        throw new RuntimeException();
                    }
                    return result;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    LogUtil.d(TAG, "complete: " + Thread.currentThread().getName());
                    onTestStoppedUpdateUI();
                })
                .retryWhen(new Function<Flowable<Throwable>, Publisher<?>>() {
                    @Override
                    public Publisher<?> apply(Flowable<Throwable> throwableFlowable) throws Exception {
                        return throwableFlowable.flatMap((Function<Throwable, Publisher<?>>) throwable -> {
                            // The sixth failure in a row finds the count already at RETRY_COUNT,
                            // resets it and passes the error on. onRetryFailedUI clears isTesting
                            // first, so the error handler's onTestStoppedUpdateUI does not
                            // schedule a second dialog.
                            if (retryCount.compareAndSet(RETRY_COUNT, 0)) {
                                LogUtil.d(TAG, "stop: " + Thread.currentThread().getName());
                                onRetryFailedUI();
                                return Flowable.error(throwable);
                            }
                            LogUtil.d(TAG, "retryWhen: " + Thread.currentThread().getName());
                            if (packetsTransmitted.get() > PING_COUNT) {
                                return Flowable.error(throwable);
                            }
                            // The failed round still shows, using the current counters and an RTT
                            // of zero, which onTestingUpdateUI keeps out of minRTTList.
                            onTestingUpdateUI(mapPingResult(0));
                            retryCount.incrementAndGet();
                            isRetrying.set(true);
                            // Emitting after one second resubscribes the whole chain upstream of
                            // retryWhen.
                            return Flowable.timer(1, TimeUnit.SECONDS);
                        });
                    }
                })
                .subscribe(result -> {
                    LogUtil.d(TAG, "onNext: " + Thread.currentThread().getName());
                    // This stops the run once more than PING_COUNT pings have gone out across
                    // resubscriptions.
                    if (packetsTransmitted.get() > PING_COUNT) {
                        // unexpected
                        disposables.remove(testDisposable);
                        onTestStoppedUpdateUI();
                        return;
                    }
                    // A success right after a retry clears the failure streak, so the next
                    // failures count from zero again.
                    if (retryCount != null && isRetrying.compareAndSet(true, false)) {
                        retryCount.set(0);
                    }
                    onTestingUpdateUI(result);
                }, throwable -> {
                    LogUtil.d(TAG, "error: " + Thread.currentThread().getName());
                    onTestStoppedUpdateUI();
                });
        // The subscription is added to the shared container, so stopPingTest can remove it later.
        disposables.add(testDisposable);
    }

    private PingResult requestPing() {
        // The ping is counted as sent before it runs, so failed pings raise the loss rate.
        packetsTransmitted.incrementAndGet();
        String target = getCurrentUrl();
        synchronized (resources) {
            resources.add(target);
        }
        String pingInfo = PingClient.ping(target);
        if (TextUtils.isEmpty(pingInfo)) {
            return null;
        }
        // A reply counts as received only when the ping output reports zero loss, and any other
        // loss is treated as a failure.
        if (PingClient.getPacketLoss(pingInfo) == 0) {
            float minRtt = PingClient.getMinRtt(pingInfo);
            packetsReceivedCount.incrementAndGet();
            return mapPingResult(minRtt);
        } else {
            return null;
        }
    }

    private String getCurrentUrl() {
        // An empty header falls back to AppUtil's default host, and the dialog text uses the same
        // rule.
        return TextUtils.isEmpty(urlHeadView.getText()) ? AppUtil.getDefaultPingUrl() : urlHeadView.getText();
    }

    private PingResult mapPingResult(float minRTT) {
        // The counts are sent as strings, and each call takes a snapshot of the cumulative totals
        // at that moment.
        return new PingResult.Builder()
                .packetsReceived(packetsReceivedCount.get() + "")
                .packetsTransmitted(packetsTransmitted.get() + "")
                .packetLoss(getPacketLossRate())
                .minRTT(minRTT)
                .build();
    }

    private String getPacketLossRate() {
        // Both callers run after packetsTransmitted has been incremented, so the divisor is at
        // least 1. For example, 4 sent and 3 received gives 1/4 = 0.25, which formats as "25.0%".
        double packetLoss = packetsTransmitted.get() - packetsReceivedCount.get();
        double rate = (packetLoss / packetsTransmitted.get());
        // Locale.US keeps the percent layout and decimal point the same whatever the device
        // locale.
        final NumberFormat percentageFormatter = NumberFormat.getPercentInstance(Locale.US);
        percentageFormatter.setMinimumFractionDigits(1);
        percentageFormatter.setRoundingMode(RoundingMode.HALF_UP);
        return percentageFormatter.format(rate);
    }

    private void stopPingTest() {
        // Both objects are checked for null because a stop can arrive, for example from a network
        // error, before any test has run.
        if (disposables != null && testDisposable != null) {
            disposables.remove(testDisposable);
        }
        onTestStoppedUpdateUI();
    }

    private void onTestReadyUpdateUI() {
        // This resets all per-run state before the chain subscribes, so a new run starts from zero
        // counts and an empty RTT list.
        minRTTList.clear();
        packetsTransmitted.set(0);
        packetsReceivedCount.set(0);
        retryCount.set(0);
        isRetrying.set(false);
        isTesting.set(true);

        urlHeadView.setEnabled(false);
        // The header is locked and greyed while a test runs, so the target cannot change mid-run.
        urlHeadView.setTextColor(getResources().getColor(R.color.text_gray2));

        operationView.processing();
        bottomView.clear();
    }

    private void onTestingUpdateUI(PingResult result) {
        // The RTT is rounded up to whole milliseconds, so a reply under a millisecond still counts.
        // Only positive values are kept, so minRTTList holds successful replies only.
        int minRTT = (int) Math.ceil(result.getMinRTT());
        if (minRTT > 0) {
            minRTTList.add(minRTT);
        }
        // The latest result always carries the cumulative counters, so the last one is enough for
        // the summary.
        finalPingResult = result;
        resultHeadView.updateUI(result);
        dashBoardView.updateUI(minRTT);
        bottomView.updateUI(minRTT);
    }

    /**
     * This can run several times per test (on completion, on error, on stop, on network loss and
     * in onStop). The compareAndSet makes sure the dialog is scheduled only once per run.
     */
    private void onTestStoppedUpdateUI() {
        urlHeadView.setEnabled(true);
        urlHeadView.setTextColor(getResources().getColor(R.color.solid_white));

        operationView.reset();
        dashBoardView.reset();

        if (isTesting.compareAndSet(true, false)) {
            // The Handler uses the looper of the calling thread, which is the main thread here,
            // and shows the dialog after 500 ms.
            new Handler().postDelayed(() -> showResultDialog(), RESULT_DIALOG_DELAY_MILLIS);
        }
    }

    private void onRetryFailedUI() {
        AppUtil.logEvent("Page_Ping_Timeout");
        // This marks the control view as failed instead of only resetting it.
        operationView.retryFailed();
        if (isTesting.compareAndSet(true, false)) {
            new Handler().postDelayed(() -> showResultDialog(), RESULT_DIALOG_DELAY_MILLIS);
        }
    }

    @Override
    protected void onNetworkOkUI() {
        dismissDialog();
        operationView.networkOk();
    }

    @Override
    protected void onNetworkErrorUI() {
        // Losing the network ends any running test before the views show the error state.
        stopPingTest();
        dashBoardView.reset();
        operationView.networkError();
    }

    @Override
    protected void onWifiOkUI() {
        onNetworkOkUI();
    }

    private void showResultDialog() {
        // The check for a null context matters because the fragment may have been detached during
        // the 500 ms delay. finalPingResult is null when no round, not even a failed retry, was
        // delivered.
        if (getContext() == null || finalPingResult == null) {
            return;
        }
        // A dialog already on screen is not shown a second time.
        if (resultDialog != null && resultDialog.isShowing()) {
            return;
        }
        AppUtil.logEvent("Page_Ping_Result_Show");
        // The run counts as a success if at least one reply had a positive RTT, even when the loss
        // rate is high.
        boolean isSuccess = !CollectionUtils.isEmpty(minRTTList);
        List<Result> finalResultList = getFinalResultList(finalPingResult);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.layout_ping_result_dialog, null);
        ImageView resultIcon = rootView.findViewById(R.id.iv_result);
        TextView textView = rootView.findViewById(R.id.tv_description);
        if (isSuccess) {
            resultIcon.setImageResource(R.mipmap.ic_ping_result_okay);
            textView.setText(String.format(getString(R.string.success_to_connect_to_x), getCurrentUrl()));
        } else {
            resultIcon.setImageResource(R.mipmap.ic_ping_result_exception);
            textView.setText(String.format(getString(R.string.fail_to_connect_to_x), getCurrentUrl()));
        }
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        // The grid has three columns, so the six entries show as packet stats in one row and
        // latencies in the next.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new ResultAdapter(getContext(), finalResultList));
        resultDialog = new AlertDialog.Builder(getContext())
                .setView(rootView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private List<Result> getFinalResultList(PingResult result) {
        List<Result> resultList = new ArrayList<>();
        if (result == null) {
            return resultList;
        }
        // The order matters because the grid lays out entries in this sequence. Every call passes
        // a null unit, so only the latency entries get "ms", set below.
        resultList.add(getResult(R.string.packet_loss, null, result.getPacketLoss()));
        resultList.add(getResult(R.string.packet_sent, null, result.getPacketsTransmitted()));
        resultList.add(getResult(R.string.packet_received, null, result.getPacketsReceived()));
        // Latencies start as "N/A" without a unit and keep that when no reply came back.
        Result minLatencyResult = getResult(R.string.min_latency, null, "N/A");
        Result avgLatencyResult = getResult(R.string.avg_latency, null, "N/A");
        Result maxLatencyResult = getResult(R.string.max_latency, null, "N/A");

        if (!CollectionUtils.isEmpty(minRTTList)) {

            Integer minRTT = Collections.min(minRTTList);
            if (minRTT > 0) {
                minLatencyResult.setResult(String.valueOf(minRTT));
                minLatencyResult.setUnit("ms");
            }

            Integer maxRTT = Collections.max(minRTTList);
            if (maxRTT > 0) {
                maxLatencyResult.setResult(String.valueOf(maxRTT));
                maxLatencyResult.setUnit("ms");
            }

            // For example, the list [12, 15, 20] gives min 12 and max 20, and a sum of 47 that
            // integer division turns into an average of 47 / 3 = 15 ms.
            Integer sum = 0;
            for (Integer rtt : minRTTList) {
                sum += rtt;
            }
            if (sum > 0) {
                Integer avg = sum / minRTTList.size();
                avgLatencyResult.setResult(String.valueOf(avg));
                avgLatencyResult.setUnit("ms");
            }
        }

        resultList.add(minLatencyResult);
        resultList.add(avgLatencyResult);
        resultList.add(maxLatencyResult);
        return resultList;
    }

    private Result getResult(@StringRes int title, String unit, String result) {
        Result item = new Result();
        item.setTitleResid(title);
        // The unit is set only when it is non-empty, so a null leaves the Result's unit untouched.
        if (!TextUtils.isEmpty(unit)) {
            item.setUnit(unit);
        }
        item.setResult(result);
        return item;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen resets the views and clears isTesting. If a test was running, this is
        // also what schedules the result dialog.
        onTestStoppedUpdateUI();
        synchronized (resources) {
            if (!CollectionUtils.isEmpty(resources)) {
                // A copy of the host set is sent while its lock is held, so the IO thread cannot
                // change the set during the copy.
                ReportManager.getInstance().sendPingTestReport(new ArrayList<>(resources));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both dialogs are closed so they do not stay on screen after the fragment is destroyed.
        if (tipsDialog != null) {
            if (tipsDialog.isShowing()) {
                tipsDialog.dismiss();
            }
        }
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
    }
}
