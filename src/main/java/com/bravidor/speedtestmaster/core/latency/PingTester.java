/*
 * Estimates latency to a few hosts and sums it up as minimum, jitter and loss rate. startPing()
 * pings each host in parallel on the shared task executor. pingHost() keeps the best of four
 * trials, falling back from PingClient to a TCP connect on port 80. Positive answers are collected
 * in rttSamples after the hop to the main thread. When the stream ends, fails or is cancelled,
 * doFinally builds the LatencyResult from rttSamples and totalCount.
 */
package com.bravidor.speedtestmaster.core.latency;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.core.TaskExecutor;
import com.bravidor.speedtestmaster.toolbox.ping.util.PingClient;
import com.bravidor.speedtestmaster.utils.IoUtils;
import com.bravidor.speedtestmaster.utils.LogUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class PingTester {

    private static final String TAG = "PingTester";

    /**
     * Nulled by dispose() and recreated on the next addDisposable().
     */
    private CompositeDisposable subscription = new CompositeDisposable();

    /**
     * Best round-trip time, in milliseconds, of each host that answered. Hosts that never answered
     * are absent, and the loss rate counts that gap.
     */
    private List<Integer> rttSamples = new ArrayList<>();

    /**
     * Number of hosts in the current run; it is the denominator of the loss rate.
     */
    private AtomicLong totalCount = new AtomicLong(0);

    private void addDisposable(Disposable disposable) {
        if (subscription == null || subscription.isDisposed()) {
            subscription = new CompositeDisposable();
        }
        subscription.add(disposable);
    }

    /**
     * Times the TCP handshake in milliseconds with a 1500 ms limit; -1 if it fails. A handshake
     * under a millisecond yields 0, which pingHost() also treats as no answer.
     */
    private int tcpPing(String host) {
        Socket socket = null;
        int rtt = -1;
        try {
            socket = new Socket();
            long start = System.currentTimeMillis();
            socket.connect(new InetSocketAddress(host,80), 1500);
            long end = System.currentTimeMillis();
            Long time = end - start;
            rtt = time.intValue();
        } catch (Exception e) {
            // an unreachable host counts as a failed sample
        } finally {
            IoUtils.closeQuietly(socket);
        }

        return rtt;
    }

    private int pingHost(String host) {
        int rtt = -1;
        List<Integer> thisTrialRtts = new ArrayList<>();
        final int PING_TRIAL_COUNT = 4;
        for (int i = 0; i < PING_TRIAL_COUNT; i++) {
            // A reply under a millisecond still counts as an answer, so round up.
            rtt = (int) Math.ceil(PingClient.getMinRtt(PingClient.ping(host)));
            // A zero or negative value means no reply, so the same trial is retried over TCP.
            if (rtt <= 0) {
                rtt = tcpPing(host);
            }

            if (rtt > 0) {
                thisTrialRtts.add(rtt);
            }
        }
        // Keeps the fastest trial: 12, 30, 11 and 15 ms give 11. Returns -1 if all four failed.
        if (!CollectionUtils.isEmpty(thisTrialRtts)) {
            rtt = Collections.min(thisTrialRtts);
        } else {
            rtt = -1;
        }

        return rtt;
    }

    /**
     * Samples of 20 and 35 from three hosts give latency 20, jitter "15" and loss "33%". With no
     * samples every field keeps its default, and formatLossRate() is never reached, so it never
     * divides by zero.
     */
    private LatencyResult buildResult() {
        LatencyResult result = new LatencyResult();
        if (!CollectionUtils.isEmpty(rttSamples)) {
            result.setLatency(Collections.min(rttSamples));

            result.setLossRate(formatLossRate());

            int max = Collections.max(rttSamples);
            int min = Collections.min(rttSamples);

            result.setJitter(String.valueOf(max - min));
        }
        return result;
    }

    private String formatLossRate() {
        // Share of hosts that never answered, for example (3 - 2) / 3.
        double rate = (double) (totalCount.get() - rttSamples.size()) / (double) totalCount.get();
        // The US locale fixes the percent sign and digits. Half-up rounding with no decimals turns
        // 0.333 into "33%" and 0.667 into "67%".
        final NumberFormat percentInstance = NumberFormat.getPercentInstance(Locale.US);
        percentInstance.setMinimumFractionDigits(0);
        percentInstance.setRoundingMode(RoundingMode.HALF_UP);
        return percentInstance.format(rate);
    }

    public void dispose() {
        LogUtil.d(TAG, "========>dispose");
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }

    public void startPing(List<String> urls, PingCallback listener) {
        totalCount.set(urls.size());
        Disposable disposable = Flowable.fromIterable(urls).parallel()
                .runOn(Schedulers.from(TaskExecutor.getInstance().getExecutor()))
                .flatMap(new Function<String, Flowable<Integer>>() {
                    @Override
                    public Flowable<Integer> apply(String url) throws Exception {
                        // Each host yields exactly one value, -1 when it never answered, so the
                        // stream completes once every host is done.
                        return Flowable.just(pingHost(url));
                    }
                })
                .sequential()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        LogUtil.d(TAG, "========>doFinally");
                        if (listener != null) {
                            listener.onResult(buildResult());
                        }
                    }
                }).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer i) throws Exception {
                        // Failed hosts are dropped here and show up only in the loss rate.
                        if (i > 0) {
                            rttSamples.add(i);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.d(TAG, "========>Error.Throwable:" + throwable);
                    }
                });
        addDisposable(disposable);
    }
}
