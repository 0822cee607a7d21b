/*
 * Job that listens to the app-wide connection state while it runs, and posts a notification when
 * the device moves to mobile data or to Wi-Fi while the app is in the background. onStartJob
 * registers the observer with observeForever and returns true to keep the job running. The
 * observer is removed only in onDestroy, because onStopJob does not remove it. Each notification
 * is gated by a preference check. Before posting, it logs a show event and stores the current time
 * in milliseconds under its own preference key. Tapping the notification opens MainActivity with
 * the matching log_event extra.
 */
package com.bravidor.speedtestmaster.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.activity.MainActivity;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.UIRepository;
import com.bravidor.speedtestmaster.language.LocaleManager;
import com.bravidor.speedtestmaster.toolbox.base.ConnectionStateEvent;
import com.bravidor.speedtestmaster.toolbox.base.NetworkState;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.util.Date;

public class PushJobService extends JobService {
    private static final String TAG = PushJobService.class.getSimpleName();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with the locale manager makes the getString calls below
        // resolve in the app's chosen language.
        super.attachBaseContext(LocaleManager.getInstance().attachBaseContext(newBase));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "====>onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "====>onDestroy");
        // Without this removal the observer would keep a reference to the destroyed service,
        // because observeForever is not tied to any lifecycle.
        UIRepository.INSTANCE.getConnectionState().removeObserver(connectionObserver);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        LogUtil.d(TAG, "====>onStartJob");
        // observeForever has no lifecycle owner, so events keep arriving until removeObserver.
        // LiveData also delivers its current value right away if one is set, so an existing
        // connection can trigger a notification as soon as the job starts.
        UIRepository.INSTANCE.getConnectionState().observeForever(connectionObserver);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        LogUtil.d(TAG, "====>onStopJob");
        // Returning false asks the scheduler not to reschedule the job after it is stopped.
        return false;
    }

    private final Observer<ConnectionStateEvent>  connectionObserver = new Observer<ConnectionStateEvent>(){
        @Override
        public void onChanged(ConnectionStateEvent info) {
            // Events that arrive while the app is in the foreground are dropped. Only background
            // changes notify.
            if (!SpeedTestApplication.getInstance().isInBackground()) return;
            NetworkState state = info.getState();
            // Any state other than mobile or Wi-Fi falls through both branches and posts nothing.
            if (state == NetworkState.NETWORK_MOBILE) {
                if (BaseSharedPreferencesUtil.isPostMobileConnectedNotification()) {
                    AppUtil.logEvent("switchNetwork_Show");
                    // The show time is saved under mobile_connected as epoch milliseconds.
                    BaseSharedPreferencesUtil.putLong("mobile_connected", new Date().getTime());
                    String content = getString(R.string.network_switch_notification_mobile_content);
                    Intent intent = new Intent(PushJobService.this, MainActivity.class);
                    intent.putExtra("log_event", NotificationType.NETWORK_STATE_MOBILE.getLogEvent());
                    NotificationHelper.showNotification(getApplicationContext(), NotificationType.NETWORK_STATE_MOBILE, content, intent);
                }
            } else if (state == NetworkState.NETWORK_WIFI) {
                if (BaseSharedPreferencesUtil.isPostWifiConnectedNotification()) {
                    AppUtil.logEvent("connectWifi_Show");
                    BaseSharedPreferencesUtil.putLong("wifi_connected", new Date().getTime());
                    // A null or empty SSID falls back to the literal WiFi, so the message always
                    // has a name to show.
                    String ssid = TextUtils.isEmpty(SpeedTestUtils.getSSID()) ? "WiFi" : SpeedTestUtils.getSSID();
                    // The SSID fills the single format argument of the Wi-Fi message.
                    String content = String.format(PushJobService.this.getString(R.string.network_switch_notification_wifi_content), ssid);
                    Intent intent = new Intent(PushJobService.this, MainActivity.class);
                    intent.putExtra("log_event", NotificationType.NETWORK_STATE_WIFI.getLogEvent());
                    NotificationHelper.showNotification(getApplicationContext(), NotificationType.NETWORK_STATE_WIFI, content, intent);
                }
            }
        }
    };

}
