/*
 * Holds one row's display-ready date and usage strings. @Keep stops shrinkers from renaming or
 * removing it.
 */
package com.bravidor.speedtestmaster.toolbox.traffic_monitor

import androidx.annotation.Keep

@Keep
data class TrafficVO(
    var date: String,
    var mobileDataUsage: String,
    var wifiDataUsage: String,
    var totalDataUsage: String,
    var isToday: Boolean // 标识日期是否为今天
)
