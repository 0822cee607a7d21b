package com.bravidor.speedtestmaster.base;

import android.view.View;

import androidx.lifecycle.Observer;

import com.bravidor.speedtestmaster.swipe2finish.enhance.SwipeBackEnhanceLayout;
import com.bravidor.speedtestmaster.toolbox.base.ConnectionStateEvent;
import com.bravidor.speedtestmaster.toolbox.base.NetworkState;

public abstract class BaseSwipeBackFragment extends BaseFragment {
    @Override
    public void onResume() {
        super.onResume();
        receiveNetworkChangeMessage();
    }

    private final Observer<ConnectionStateEvent> connectionStateObserver = new Observer<ConnectionStateEvent>() {
        @Override
        public void onChanged(ConnectionStateEvent connectionStateEvent) {
            NetworkState state = connectionStateEvent.getState();
            onNetworkChanged(state);
        }
    };

    private void receiveNetworkChangeMessage() {
        UIRepository.INSTANCE.getConnectionState()
                .observe(this, connectionStateObserver);
    }

    protected abstract void onNetworkChanged(NetworkState state);

    /**
     * Wraps the page in the swipe layout, so a swipe from the left edge closes it (as
     * swipe2finish/enhance/SwipeBackFragment does); onCreateView returns the result.
     */
    protected View attachToSwipeBack(View view) {
        SwipeBackEnhanceLayout swipeBackLayout = new SwipeBackEnhanceLayout(view.getContext());
        swipeBackLayout.attachToFragment(this, view);
        return swipeBackLayout;
    }
}
