package com.bravidor.speedtest.gui.activity;

import java.util.Observable;
import java.util.Observer;

/**
 * Follows the network as the system's connectivity broadcasts report it: losing the network stops
 * a running test, and the gauge shows the network type.
 */
class BroadcastObserver implements Observer {
    private final TestSpeedFragment fragment;

    BroadcastObserver(TestSpeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void update(Observable observable, Object networkType) {
        int type = (Integer) networkType;
        fragment.mHandler.post(() -> {
            if (type == 0) {
                fragment.stopTest();
            }
            fragment.updateNetworkImageView(type);
        });
    }
}
