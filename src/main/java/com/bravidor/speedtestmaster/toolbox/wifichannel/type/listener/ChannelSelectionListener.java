/*
 * Callback pair that reports a ChannelResult becoming selected or deselected.
 */
package com.bravidor.speedtestmaster.toolbox.wifichannel.type.listener;

import com.bravidor.speedtestmaster.vo.ChannelResult;

public interface ChannelSelectionListener {
    void onSelected(ChannelResult item);

    void onDeselected(ChannelResult item);
}
