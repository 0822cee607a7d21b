/*
 * Decides whether two channel results are the same entry: both must be non-null and their ids must
 * match ignoring case, so any null gives false.
 */
package com.bravidor.speedtestmaster.toolbox.wifichannel;

import com.bravidor.speedtestmaster.vo.ChannelResult;

public class ChannelResultUtil {
    public static boolean isSameChannel(ChannelResult channelResult1, ChannelResult channelResult2) {
        return channelResult1 != null && channelResult2 != null
                && channelResult1.getId().equalsIgnoreCase(channelResult2.getId());
    }
}
