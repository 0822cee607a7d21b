/*
 * Job that keeps a data-usage summary in the shared ongoing notification and refreshes it every
 * minute. onStartJob starts a stream that reads a TrafficMainVO from TrafficUtil on a new thread,
 * once right away and then once each minute. On the main thread, a value that arrives while the
 * traffic area is hidden sets the click intent and enters the foreground. Later values only
 * refresh the area. Read errors are logged and retried a minute later. onStopJob hides the traffic
 * area, and onDestroy disposes the stream.
 */
package com.bravidor.speedtestmaster.service;

import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.language.LocaleManager;
import com.bravidor.speedtestmaster.toolbox.ToolBoxActivity;
import com.bravidor.speedtestmaster.toolbox.ToolType;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.NotificationViewHelper;
import com.bravidor.speedtestmaster.utils.TrafficUtil;
import com.bravidor.speedtestmaster.vo.TrafficMainVO;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * The class may only be used from Android M on, so callers must check the version before
 * scheduling it.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class TrafficMonitorJobService extends JobService {
    private static final String TAG = TrafficMonitorJobService.class.getSimpleName();
    private CompositeDisposable disposables;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.getInstance().attachBaseContext(newBase));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "===========>onCreate");
        AppUtil.logEvent("dataMonitor_Show");
        // Unlike the speed service, this one does not enter the foreground here but waits until
        // the first summary arrives.
        disposables = new CompositeDisposable();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "===========>onDestroy");
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        LogUtil.d(TAG, "===========>onStartJob");
        startTrafficUpdates();
        // Returning true keeps the job running while the minute timer works in the background.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        LogUtil.d(TAG, "===========>onStopJob");
        // Hiding the area leaves the stream running until onDestroy disposes it.
        NotificationViewHelper.INSTANCE.enableTrafficView(false);
        return false;
    }


    private void addDisposable(Disposable disposable) {
        if (disposables == null) disposables = new CompositeDisposable();
        if (disposable != null) disposables.add(disposable);
    }

    private void updateTrafficView(TrafficMainVO main, boolean foreground) {
        // A null summary leaves the notification unchanged.
        if (main == null) return;
        if (foreground) {
            // SPEED_TRAFFIC_NOTICE_ID is the same id the speed service uses, so this updates the
            // shared notification instead of adding a second one.
            startForeground(NotificationViewHelper.SPEED_TRAFFIC_NOTICE_ID, NotificationViewHelper.INSTANCE.getNotificationBuilder().build());
        }
        NotificationViewHelper.INSTANCE.enableTrafficView(true);
        NotificationViewHelper.INSTANCE.populateTrafficView(main);
    }

    private void startTrafficUpdates(){
        // An initial delay of 0 makes the first reading happen at once, with a new reading every
        // minute after that.
        addDisposable(Flowable.interval(0, 1, TimeUnit.MINUTES)
                .onBackpressureBuffer(10 * 1000)
                .observeOn(Schedulers.newThread())
                .map(aLong -> TrafficUtil.getTrafficMainVO())
                .doOnError(throwable -> LogUtil.d(TAG, "===>throwable:" + throwable))
                .retryWhen(errors -> errors.delay(1, TimeUnit.MINUTES))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(main -> {
                    if (null != main) {
                        // The first value, or any value after the area was hidden, takes the path
                        // that sets the click intent and calls startForeground. Otherwise only the
                        // view is refreshed.
                        if (!NotificationViewHelper.INSTANCE.isTrafficShow()) {
                            startTrafficForeground(main);
                        } else {
                            updateTrafficView(main, false);
                        }
                    }
                }, throwable -> {
                    LogUtil.d(TAG, "===>throwable:" + throwable);
                }));

    }

    private void startTrafficForeground(TrafficMainVO main) {
        Intent intent = new Intent(this, ToolBoxActivity.class);
        // SINGLE_TOP reuses ToolBoxActivity if it is already on top instead of stacking a new
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("log_event", "dataMonitor_Click");
        intent.putExtra("source_ordinal", ToolType.TRAFFIC_MONITOR.ordinal());
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // Request code 190725 keeps this PendingIntent apart from others for the same activity.
        // source_ordinal carries the TRAFFIC_MONITOR ordinal so the opened screen can tell which
        // tool to show.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 190725, intent, flag);
        NotificationViewHelper.INSTANCE.setTrafficAreaClickPendingIntent(pendingIntent);
        updateTrafficView(main, true);
    }
}
