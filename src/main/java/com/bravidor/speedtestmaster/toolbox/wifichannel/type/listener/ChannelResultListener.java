/*
 * Callback that hands over one ChannelResult through onResult.
 */
package com.bravidor.speedtestmaster.toolbox.wifichannel.type.listener;

import com.bravidor.speedtestmaster.vo.ChannelResult;

public interface ChannelResultListener {
    void onResult(ChannelResult result);
}
