/*
 * Screens extend this class to have the chosen locale applied at attach time and, optionally, to
 * watch connectivity. enableConnectionStateMonitor posts the current state at once, then registers
 * one NetworkCallback that reposts whenever a network becomes available or is lost. onDestroy
 * unregisters that callback. The networkCallback field is both the registration and the guard
 * against registering twice.
 */
package com.bravidor.speedtestmaster.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

import androidx.appcompat.app.AppCompatActivity;

import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.language.LocaleManager;
import com.bravidor.speedtestmaster.notification.RxBus;
import com.bravidor.speedtestmaster.toolbox.base.ConnectionStateEvent;
import com.bravidor.speedtestmaster.toolbox.base.NetworkState;
import com.bravidor.speedtestmaster.utils.NetworkOperate;

/**
 * Base of the app's screens. enableConnectionStateMonitor makes the screen post the network state
 * to UIRepository.connectionState (and to RxBus, for the older tools) now and on every change,
 * until the screen is destroyed.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set by enableConnectionStateMonitor and cleared in onDestroy; while it is non-null, further
     * enable calls do nothing.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Every screen opens in the language chosen in LanguageActivity, as the app's services do.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.getInstance().attachBaseContext(newBase));
    }

    protected void enableConnectionStateMonitor() {
        if (networkCallback != null) {
            return;
        }
        // Posting before registering gives observers a value even if no network event ever fires.
        postConnectionState();
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                postConnectionState();
            }

            @Override
            public void onLost(Network network) {
                postConnectionState();
            }
        };
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            // The request is built with no added transport filter, so Wi-Fi and mobile changes
            // both trigger a repost.
            manager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
        }
    }

    private void postConnectionState() {
        // A fresh event is built for each post, so observers never see an earlier event change.
        ConnectionStateEvent event = new ConnectionStateEvent() {
        };
        // Any type other than mobile or Wi-Fi is reported as NETWORK_NONE.
        switch (NetworkOperate.getNetworkType()) {
            case Constant.NET_MOBILE:
                event.setState(NetworkState.NETWORK_MOBILE);
                break;
            case Constant.NET_WIFI:
                event.setState(NetworkState.NETWORK_WIFI);
                break;
            default:
                event.setState(NetworkState.NETWORK_NONE);
        }
        // postValue is used because network callbacks arrive off the main thread; LiveData
        // delivers the value on the main thread.
        UIRepository.INSTANCE.getConnectionState().postValue(event);
        RxBus.getInstance().post(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without unregistering, the system would keep holding the callback, and through it this
        // activity, after destruction.
        if (networkCallback != null) {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                manager.unregisterNetworkCallback(networkCallback);
            }
            // Cleared so the guard in enableConnectionStateMonitor no longer blocks.
            networkCallback = null;
        }
    }
}
