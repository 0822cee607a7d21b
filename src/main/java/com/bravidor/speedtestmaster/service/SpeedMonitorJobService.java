/*
 * Foreground job that shows live download and upload speed in an ongoing notification. onCreate
 * logs a show event, creates the disposable container and enters the foreground at once with the
 * speed area enabled. onStartJob then subscribes to a timer on a new thread, which samples the
 * shared TrafficStatsHelper, formats the rates and a network label into a TrafficBean, and hands
 * it to the notification on the main thread. onStopJob hides the speed area, while onDestroy
 * disposes the stream, so sampling stops only when the service is destroyed. The notification id
 * is shared with TrafficMonitorJobService, so both services draw into one notification built by
 * NotificationViewHelper.
 */
package com.bravidor.speedtestmaster.service;

import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bravidor.speedtestmaster.activity.MainActivity;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.SimOperator;
import com.bravidor.speedtestmaster.language.LocaleManager;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.NetworkOperate;
import com.bravidor.speedtestmaster.utils.NotificationViewHelper;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.utils.TrafficUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class SpeedMonitorJobService extends JobService {
    private static final String TAG = SpeedMonitorJobService.class.getSimpleName();
    private CompositeDisposable disposables;


    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale-wrapped context makes the strings in the notification follow the app's chosen
        // language.
        super.attachBaseContext(LocaleManager.getInstance().attachBaseContext(newBase));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "===========>onCreate");
        AppUtil.logEvent("realTimeSpeed_Show");
        disposables = new CompositeDisposable();
        // Entering the foreground here puts the notification up before the first sample, which
        // arrives one second after onStartJob subscribes.
        startForegroundNotification();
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
        startSpeedUpdates();
        // Returning true keeps the job running after this method returns, while the stream keeps
        // sampling.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        LogUtil.d(TAG, "===========>onStopJob");
        NotificationViewHelper.INSTANCE.enableSpeedView(false);
        // Returning false asks the scheduler not to reschedule the job. The timer keeps running
        // until onDestroy disposes it.
        return false;
    }

    private void addDisposable(Disposable disposable) {
        // The container is recreated if onDestroy has already cleared it, and null disposables are
        // skipped.
        if (disposables == null) disposables = new CompositeDisposable();
        if (disposable != null) disposables.add(disposable);
    }

    /**
     * Builds a label of the form TYPE:NAME. The name is the displayed Wi-Fi name when Wi-Fi is
     * connected, or else the operator name on mobile data. When no name is found, the label is
     * just TYPE with no colon.
     */
    private String getNetworkSummary() {
        final StringBuilder builder = new StringBuilder();
        builder.append(SpeedTestUtils.getNetType());
        String netName = null;
        if (SpeedTestUtils.isWifiConnected(this)) {
            netName = SpeedTestUtils.getDisplayWifi();
        } else if (NetworkOperate.isMobileNet()) {
            netName = SimOperator.getInstance().getNetOperatorName();
        }
        if (!TextUtils.isEmpty(netName)) {
            builder.append(":");
            builder.append(netName);
        }
        return builder.toString();
    }

    private void startForegroundNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("log_event", "realTimeSpeed_Click");
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // Request code 2 keeps this PendingIntent apart from others for MainActivity that use a
        // different code, and FLAG_UPDATE_CURRENT refreshes its extras if it already exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 2, intent, flag);
        NotificationViewHelper.INSTANCE.enableSpeedView(true);
        NotificationViewHelper.INSTANCE.setSpeedAreaClickPendingIntent(pendingIntent);
        LogUtil.d(TAG , "start foreground notification ");
        startForeground(NotificationViewHelper.SPEED_TRAFFIC_NOTICE_ID, NotificationViewHelper.INSTANCE.getNotificationBuilder().build());
    }

    private void updateSpeedView(TrafficBean trafficBean) {
        // While no network is connected, samples are not shown, so the notification keeps its last
        // values.
        if (AppUtil.isNetworkConnected(this)) {
            NotificationViewHelper.INSTANCE.populateSpeedView(trafficBean);
        }
    }

    private void startSpeedUpdates(){
        // The timer ticks first after one second and then every two seconds, which matches the
        // halving below. Up to 10000 ticks can wait if the mapping thread falls behind. An
        // overflow ends the stream with an error that is only logged.
        addDisposable(Flowable.interval(1, 2, TimeUnit.SECONDS)
                .onBackpressureBuffer(10 * 1000)
                .observeOn(Schedulers.newThread())
                .map(aLong -> {
                    TrafficBean trafficBean = new TrafficBean();
                    // The helper gives kB since the previous call on the shared TrafficStatsHelper,
                    // made two seconds apart, so it is halved to kB/s.
                    // Under 512 it is shown as kB/s, otherwise divided by 1024, for example 1536.0
                    // becomes 1.5 MB/s.
                    double nowDownloadSpeed = TrafficStatsHelper.getInstance().getDownloadSpeed() / 2.0;
                    if (nowDownloadSpeed < 512.0) {
                        trafficBean.setDownload(TrafficUtil.getConcatNumberUnit(nowDownloadSpeed, "kB/s"));
                    } else {
                        trafficBean.setDownload(TrafficUtil.getConcatNumberUnit(nowDownloadSpeed / 1024.0, "MB/s"));
                    }
                    // Upload uses the same halving and the same 512 threshold. For example, 300.0
                    // kB over two seconds shows as 150.0 kB/s.
                    double nowUploadSpeed = TrafficStatsHelper.getInstance().getUploadSpeed() / 2.0;
                    if (nowUploadSpeed < 512.0) {
                        trafficBean.setUpload(TrafficUtil.getConcatNumberUnit(nowUploadSpeed, "kB/s"));
                    } else {
                        trafficBean.setUpload(TrafficUtil.getConcatNumberUnit(nowUploadSpeed / 1024.0, "MB/s"));
                    }
                    trafficBean.setName(getNetworkSummary());
                    return trafficBean;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(trafficBean -> {
                    LogUtil.d(TAG, "===>Download:" + trafficBean.getDownload() + " Upload: " + trafficBean.getUpload() + " Name: " + trafficBean.getName());
                    updateSpeedView(trafficBean);
                }, throwable -> {
                    // An error ends the stream for good. It is only logged, and unlike the traffic
                    // monitor there is no retry.
                    LogUtil.d(TAG, "===>throwable:" + throwable);
                }));
    }
}
