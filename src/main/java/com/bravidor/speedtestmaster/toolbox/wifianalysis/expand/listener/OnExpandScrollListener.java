/*
 * Callback that asks an expandable list to scroll to a given position.
 */
package com.bravidor.speedtestmaster.toolbox.wifianalysis.expand.listener;

/**
 * Description : 滚动监听
 */
public interface OnExpandScrollListener {
    void scrollToPosition(int position);
}
