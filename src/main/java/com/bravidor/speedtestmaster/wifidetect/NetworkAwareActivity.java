package com.bravidor.speedtestmaster.wifidetect;

import androidx.lifecycle.Observer;

import com.bravidor.speedtestmaster.base.BaseActivity;
import com.bravidor.speedtestmaster.base.UIRepository;
import com.bravidor.speedtestmaster.toolbox.base.ConnectionStateEvent;
import com.bravidor.speedtestmaster.toolbox.base.NetworkState;

/**
 * Subclasses override the three hooks; by default they do nothing. States other than the three
 * handled are ignored.
 */
public abstract class NetworkAwareActivity extends BaseActivity {

    private final Observer<ConnectionStateEvent> connectionStateObserver = new Observer<ConnectionStateEvent>() {
        @Override
        public void onChanged(ConnectionStateEvent stateData) {
            NetworkState state = stateData.getState();
            if (state == NetworkState.NETWORK_MOBILE) {
                // mobile网络
                onNetworkMobile();
            } else if (state == NetworkState.NETWORK_WIFI) {
                // Wi-Fi网络
                onNetworkWifi();
            } else if (state == NetworkState.NETWORK_NONE) {
                // 无网络
                onNetworkNone();
            }
        }
    };

    private void observeConnectionState() {
        // The observer is bound to this activity's lifecycle; observing it again on a later
        // resume adds nothing. LiveData delivers the latest value when the observer becomes
        // active, so a hook fires with the current state.
        UIRepository.INSTANCE.getConnectionState().observe(this, connectionStateObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        observeConnectionState();
    }

    protected void onNetworkNone() {

    }

    protected void onNetworkMobile() {

    }

    protected void onNetworkWifi() {

    }
}
