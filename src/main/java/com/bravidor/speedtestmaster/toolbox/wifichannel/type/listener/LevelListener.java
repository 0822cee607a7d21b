package com.bravidor.speedtestmaster.toolbox.wifichannel.type.listener;

/**
 * Callback with the list position to scroll to.
 */
public interface LevelListener {
    void onScrollTo(int position);
}
