/*
 * Probes a list of connectivity URLs in parallel and reports the fastest successful one. check()
 * fans the items out over the shared task executor, where probe() retries each URL until it gets
 * an answer counted as 204. Surviving results are merged, moved to the Android main thread and
 * folded into bestTime. When the stream completes, fails, times out or is cancelled, doFinally
 * hands bestTime to the callback.
 */
package com.bravidor.speedtestmaster.core.connectivity;

import com.bravidor.speedtestmaster.core.TaskExecutor;
import com.bravidor.speedtestmaster.model.ConnectivityItem;
import com.bravidor.speedtestmaster.utils.LogUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ConnectivityChecker {

    private static final String TAG = "ConnectivityChecker";

    /**
     * Set to null by dispose(); addDisposable() recreates it so a later check() is still tracked.
     */
    private CompositeDisposable subscription = new CompositeDisposable();

    /**
     * Shortest accepted response time of the current check in milliseconds; -1 means no probe has
     * succeeded yet.
     */
    private long bestTime = -1;

    private void addDisposable(Disposable disposable) {
        if (subscription == null || subscription.isDisposed()) {
            subscription = new CompositeDisposable();
        }
        subscription.add(disposable);
    }

    /**
     * Makes up to three attempts and returns null if none is accepted. Exceptions are only
     * printed, so one failed attempt does not end the retries. Each call builds its own probe
     * because the probe keeps its connection and reader in fields.
     */
    private ConnectivityResult probe(ConnectivityItem item) {
        ConnectivityProbe connectivityProbe = new ConnectivityProbe();
        for (int i = 0; i < 3; i++) {
            try {
                ConnectivityResult result = connectivityProbe.request(item);
                if (result != null && result.isNoContent()) {
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Cancelling the chain still fires doFinally, so an unfinished check can report bestTime to
     * its callback from here.
     */
    public void dispose() {
        LogUtil.d(TAG, "========>dispose");
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }

    public void check(List<ConnectivityItem> items, ConnectivityCallback callback) {
        // Reset so a previous run's best time does not carry into this one.
        bestTime = -1;
        Disposable d = Flowable.fromIterable(items).parallel()
                .runOn(Schedulers.from(TaskExecutor.getInstance().getExecutor()))
                .flatMap(new Function<ConnectivityItem, Flowable<ConnectivityResult>>() {
                    @Override
                    public Flowable<ConnectivityResult> apply(ConnectivityItem item) throws Exception {
                        ConnectivityResult result = probe(item);
                        if (result != null) {
                            return Flowable.just(result);
                        }
                        return Flowable.empty();
                    }
                })
                .sequential()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        LogUtil.d(TAG, "========>doFinally");
                        if (callback != null) {
                            callback.onResult(bestTime);
                        }
                    }
                })
                .timeout(14, TimeUnit.SECONDS, Flowable.empty())
                .subscribe(new Consumer<ConnectivityResult>() {
                    @Override
                    public void accept(ConnectivityResult connectivityResult) throws Exception {
                        // Keeps the minimum: times 120, 80 and 95 leave bestTime at 80. The <= 0
                        // test lets the first result replace the -1 start value.
                        if (bestTime <= 0 || connectivityResult.getResponseTime() < bestTime) {
                            bestTime = connectivityResult.getResponseTime();
                            LogUtil.d(TAG, "Process responseTime_204: " + bestTime);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.d(TAG, "========>Error.Throwable:" + throwable);
                    }
                });
        addDisposable(d);
    }
}
