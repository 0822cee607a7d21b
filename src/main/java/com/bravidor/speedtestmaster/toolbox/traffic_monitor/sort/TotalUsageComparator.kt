/*
 * Sorts app traffic entries by total data usage in descending order, because o2 is compared
 * against o1.
 */
package com.bravidor.speedtestmaster.toolbox.traffic_monitor.sort

import com.bravidor.speedtestmaster.toolbox.traffic_monitor.app.AppTrafficVO

import java.util.Comparator

class TotalUsageComparator : Comparator<AppTrafficVO> {

    override fun compare(o1: AppTrafficVO?, o2: AppTrafficVO?): Int {
        if (o1 != null && o2 != null) {
            return o2.totalDataUsageBytes.compareTo(o1.totalDataUsageBytes)
        }
        // If either argument is null, returns 1, which places o1 after o2.
        return 1
    }
}
