/*
 * Sort keys; AppTrafficVO stores their ordinals, so reordering the entries changes those stored
 * values.
 */
package com.bravidor.speedtestmaster.toolbox.traffic_monitor.data

enum class SortType {
    MOBILE,
    WIFI,
    TOTAL,
}
