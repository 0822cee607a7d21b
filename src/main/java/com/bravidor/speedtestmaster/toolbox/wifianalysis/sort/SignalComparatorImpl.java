/*
 * Orders channel results by signal level, strongest first.
 */
package com.bravidor.speedtestmaster.toolbox.wifianalysis.sort;

import com.bravidor.speedtestmaster.toolbox.wifianalysis.vo.ChannelResult;

import java.util.Comparator;

public class SignalComparatorImpl implements Comparator<ChannelResult> {

    @Override
    public int compare(ChannelResult t1, ChannelResult t2) {
        // Levels are cut to int and t1 is subtracted from t2, so for t1 = -40 and t2 = -70 the
        // result is -30 and -40 comes first.
        return (int) t2.getEndLevel() - (int) t1.getEndLevel();
    }
}
