/*
 * Orders channel results by ascending channel number, derived by SpeedTestUtils.getChannel from
 * each result's frequency; results on the same channel compare as equal.
 */
package com.bravidor.speedtestmaster.toolbox.wifichannel.sort;

import com.bravidor.speedtestmaster.utils.SpeedTestUtils;
import com.bravidor.speedtestmaster.vo.ChannelResult;

import java.util.Comparator;

/**
 * 按频道序号排序
 */

public class ChannelComparator implements Comparator<ChannelResult> {
    @Override
    public int compare(ChannelResult left, ChannelResult right) {
        return SpeedTestUtils.getChannel(left.getFrequency()) - SpeedTestUtils.getChannel(right.getFrequency());
    }
}
