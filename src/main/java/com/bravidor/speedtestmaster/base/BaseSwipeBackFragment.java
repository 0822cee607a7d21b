package com.bravidor.speedtestmaster.base;

import androidx.lifecycle.Observer;

import com.bravidor.speedtestmaster.toolbox.base.ConnectionStateEvent;
import com.bravidor.speedtestmaster.toolbox.base.NetworkState;

public abstract class BaseSwipeBackFragment extends BaseFragment {
    @Override
    public void onResume() {
        super.onResume();
        receiveNetworkChangeMessage();
    }

    private void receiveNetworkChangeMessage() {
        UIRepository.INSTANCE.getConnectionState()
                .observe(this, new Observer<ConnectionStateEvent>() {
                    @Override
                    public void onChanged(ConnectionStateEvent connectionStateEvent) {
                        NetworkState state = connectionStateEvent.getState();
                        onNetworkChanged(state);
                    }
                });
    }

    protected abstract void onNetworkChanged(NetworkState state);
}
