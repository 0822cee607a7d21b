/*
 * Callback for a click on a child row, receiving that child's channel result.
 */
package com.bravidor.speedtestmaster.toolbox.wifianalysis.expand.listener;

import com.bravidor.speedtestmaster.toolbox.wifianalysis.vo.ChannelResult;

public interface OnChildItemClickListener {
    void onClick(ChannelResult group);
}
