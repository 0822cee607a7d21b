package com.bravidor.speedtestmaster.toolbox.wifichannel.type.listener;

/**
 * Callback for a changed level, passed as a plain int value.
 */
public interface LevelListener {
    void onLevelChanged(int level);
}
