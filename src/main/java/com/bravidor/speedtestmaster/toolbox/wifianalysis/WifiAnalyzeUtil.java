/*
 * Compares two channel results by id, ignoring case. It returns false when either is null, so two
 * nulls are unequal.
 */
package com.bravidor.speedtestmaster.toolbox.wifianalysis;

import com.bravidor.speedtestmaster.toolbox.wifianalysis.vo.ChannelResult;

public class WifiAnalyzeUtil {
    public static boolean equals(ChannelResult result1, ChannelResult result2) {
        return result1 != null
                && result2 != null
                && result1.getId().equalsIgnoreCase(result2.getId());
    }
}
