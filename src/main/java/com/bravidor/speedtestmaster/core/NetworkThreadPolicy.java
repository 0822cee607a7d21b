/*
 * Chooses how many parallel connections a test should use: three for upload and six otherwise by
 * default, set lower on mobile data by radio generation.
 */
package com.bravidor.speedtestmaster.core;

import com.bravidor.speedtestmaster.utils.NetworkOperate;

public class NetworkThreadPolicy {

    public static int recommendedThreadCount(boolean uploadTest) {
        int recommendedNum = uploadTest ? 3 : 6;
        // Network type 1: pick the count by the telephony network type
        if (NetworkOperate.getNetworkType() == Constant.NET_MOBILE) {
            // On mobile the upload flag no longer matters: 2G gets 1, 3G gets 2, anything else 3.
            switch (NetworkOperate.getTelPhoneNetWorkType()) {
                case NetworkOperate.NETWORK_CLASS_2_G:
                    recommendedNum = 1;
                    break;
                case NetworkOperate.NETWORK_CLASS_3_G:
                    recommendedNum = 2;
                    break;
                default:
                    recommendedNum = 3;
                    break;
            }
        }
        return recommendedNum;
    }

}
