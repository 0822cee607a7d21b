/*
 * Orders channel results by ascending Wi-Fi channel, which NetworkOperate.getChannel derives from
 * each result's frequency.
 */
package com.bravidor.speedtestmaster.toolbox.wifianalysis.sort;

import com.bravidor.speedtestmaster.toolbox.wifianalysis.vo.ChannelResult;
import com.bravidor.speedtestmaster.utils.NetworkOperate;

import java.util.Comparator;

public class ChannelComparatorImpl implements Comparator<ChannelResult> {

    @Override
    public int compare(ChannelResult t1, ChannelResult t2) {
        // Plain subtraction is negative when t1 has the lower channel, so channel 1 sorts before
        // channel 6.
        return NetworkOperate.getChannel(t1.getFrequency()) - NetworkOperate.getChannel(t2.getFrequency());
    }
}
