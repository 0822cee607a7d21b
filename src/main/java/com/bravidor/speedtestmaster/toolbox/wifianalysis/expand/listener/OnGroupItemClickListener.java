/*
 * Callbacks for a click on a group row: one when the group opens and one when it closes.
 */
package com.bravidor.speedtestmaster.toolbox.wifianalysis.expand.listener;

import com.bravidor.speedtestmaster.toolbox.wifianalysis.vo.ChannelResult;

/**
 * Description 父条目点击监听
 */
public interface OnGroupItemClickListener {

    void onExpand(ChannelResult group);

    void onCollapse(ChannelResult group);
}
