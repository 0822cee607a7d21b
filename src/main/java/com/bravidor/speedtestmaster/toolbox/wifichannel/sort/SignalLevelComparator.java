/*
 * Orders results by end level, strongest first, after truncating each level to int, so -50.2 and
 * -50.9 both become -50 and tie.
 */
package com.bravidor.speedtestmaster.toolbox.wifichannel.sort;

import com.bravidor.speedtestmaster.vo.ChannelResult;

import java.util.Comparator;

/**
 * 按信号强度排序
 */

public class SignalLevelComparator implements Comparator<ChannelResult> {
    @Override
    public int compare(ChannelResult left, ChannelResult right) {
        return ((int)right.getEndLevel()) - ((int)left.getEndLevel());
    }
}
