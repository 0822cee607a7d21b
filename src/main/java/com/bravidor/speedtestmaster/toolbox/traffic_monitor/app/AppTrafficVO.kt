/*
 * One app's traffic row: raw byte counts per network, plus the display strings the adapter shows
 * verbatim. sortType holds a SortType ordinal, not the enum.
 */
package com.bravidor.speedtestmaster.toolbox.traffic_monitor.app

import androidx.annotation.Keep

import com.bravidor.speedtestmaster.toolbox.traffic_monitor.data.SortType

@Keep
class AppTrafficVO {

    // 排序策略，默认是总流量排序
    var sortType = SortType.TOTAL.ordinal

    var packageName: String? = null

    var wifiDataUsageBytes: Long = 0

    var mobileDataUsageBytes: Long = 0

    var totalDataUsageBytes: Long = 0

    var wifiDataUsage: String? = null

    var mobileDataUsage: String? = null

    var totalDataUsage: String? = null
}
