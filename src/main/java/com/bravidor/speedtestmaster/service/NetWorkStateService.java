/*
 * Runs as a started, unbound service that listens on the app-wide RxBus for connection-change
 * events and, only while the app is in the background, posts a local notification when Wi-Fi or
 * mobile data comes up. The subscription is made once in onCreate, handled on the main thread, and
 * kept in a CompositeDisposable that onDestroy disposes. Each notification shown records its time
 * in shared preferences and carries a log event name that the opened activity receives as the
 * "log_event" extra.
 */
package com.bravidor.speedtestmaster.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.activity.SpeedTestActivity;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.notification.RxBus;
import com.bravidor.speedtestmaster.toolbox.base.ConnectionStateEvent;
import com.bravidor.speedtestmaster.toolbox.base.NetworkState;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Date;

public class NetWorkStateService extends Service {
    private static final String CHANNEL_ID = "network_state";
    private static final int REQUEST_CODE = 1;
    /**
     * Holds the bus subscription; it is set to null after onDestroy, so a second destroy does
     * nothing.
     */
    private CompositeDisposable disposables;

    @Override
    public void onCreate() {
        super.onCreate();

        disposables = new CompositeDisposable();
        registerNetworkMonitor();
    }

    private void registerNetworkMonitor() {
        // The bus is shared, so objects of other types arrive too; the instanceof check lets them
        // pass through without effect.
        Disposable disposable = RxBus.getInstance().asFlowable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object -> {
                    if (object instanceof ConnectionStateEvent) {
                        if (!SpeedTestApplication.getInstance().isInBackground()) {//当前应用在后台才push通知
                            return;
                        }
                        NetworkState networkType = ((ConnectionStateEvent) object).getState();
                        // Only the Wi-Fi and mobile states are handled; any other NetworkState
                        // falls out of the switch with no notification.
                        switch (networkType) {
                            case NETWORK_WIFI:
                                if (BaseSharedPreferencesUtil.isPostWifiConnectedNotification()) {
                                    AppUtil.logEvent("connectWifi_Show");
                                    // Stores the show time, in milliseconds since the epoch, under
                                    // WIFI_CONNECTED before posting, and only when the Wi-Fi
                                    // preference allows the notice.
                                    BaseSharedPreferencesUtil.putLong(BaseSharedPreferencesUtil.WIFI_CONNECTED, new Date().getTime());
                                    String ssid;
                                    // A null or empty SSID falls back to the literal "WiFi", so
                                    // the message never shows a blank network name.
                                    if (TextUtils.isEmpty(SpeedTestUtils.getSSID())) {
                                        ssid = "WiFi";
                                    } else {
                                        ssid = SpeedTestUtils.getSSID();
                                    }
                                    String message = String.format(
                                            getString(R.string.connected_to_wifi_message), ssid);
                                    postNotification(message, "connectWifi_Click");
                                }
                                break;
                            case NETWORK_MOBILE:
                                if (BaseSharedPreferencesUtil.isPostMobileConnectedNotification()) {
                                    AppUtil.logEvent("switchNetwork_Show");
                                    BaseSharedPreferencesUtil.putLong(BaseSharedPreferencesUtil.MOBILE_CONNECTED, new Date().getTime());
                                    String message = getString(R.string.new_network_connected_message);
                                    postNotification(message, "switchNetwork_Click");
                                }
                                break;
                        }
                    }
                });

        disposables.add(disposable);
    }

    private void postNotification(String message, String logEvent) {
        Intent intent = new Intent(NetWorkStateService.this, SpeedTestActivity.class);
        intent.putExtra("log_event", logEvent);
        // Every post uses request code 1 with FLAG_UPDATE_CURRENT, so one PendingIntent is reused
        // and its log_event extra is replaced by the latest event name.
        PendingIntent pendingIntent = PendingIntent.getActivity(NetWorkStateService.this,
                REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification =
                new NotificationCompat.Builder(NetWorkStateService.this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_push)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(message).setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setTicker(message)
                        .build();
        NotificationManager manager =
                (NotificationManager) SpeedTestApplication.getInstance().getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from Android 8.0; creating one that already exists is allowed, so
        // this runs on every post at low importance.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) { // API 级别 8.0 及以上
            NotificationChannel channel =
                    new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
        // The same notification id is used each time, so a new connection notice replaces the
        // previous one rather than stacking.
        manager.notify(REQUEST_CODE, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only when started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
    }
}
