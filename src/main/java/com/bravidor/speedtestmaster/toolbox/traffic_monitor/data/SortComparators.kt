/*
 * Maps a SortType to a comparator over AppTrafficVO rows. Each of the three comparators is built
 * lazily on first request and reused after that; TOTAL falls to the else branch.
 */
package com.bravidor.speedtestmaster.toolbox.traffic_monitor.data

import com.bravidor.speedtestmaster.toolbox.traffic_monitor.app.AppTrafficVO
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.sort.MobileUsageComparator
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.sort.TotalUsageComparator
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.sort.WifiUsageComparator

import java.util.Comparator

class SortComparators {

    private val mobileComparator by lazy { MobileUsageComparator() }

    private val wifiComparator by lazy { WifiUsageComparator() }

    private val totalComparator by lazy { TotalUsageComparator() }


    fun comparatorFor(sortEnum: SortType): Comparator<AppTrafficVO> = when (sortEnum) {
        SortType.MOBILE -> mobileComparator
        SortType.WIFI -> wifiComparator
        else -> totalComparator
    }
}
