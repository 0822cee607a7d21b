package com.bravidor.speedtestmaster.toolbox.wifichannel.sort;

/**
 * 排序字段
 */

public enum SortKey {
    /**
     * Three orders, matching the SSID, signal and channel comparators in this package.
     */
    SSID, //按名字排
    SIGNAL, //按信号强度排
    CHANNEL //按频道序号排
}
