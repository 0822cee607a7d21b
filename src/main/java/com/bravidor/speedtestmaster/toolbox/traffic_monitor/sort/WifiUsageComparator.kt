/*
 * Sorts app traffic entries by Wi-Fi data usage, largest first, because the arguments are compared
 * in swapped order.
 */
package com.bravidor.speedtestmaster.toolbox.traffic_monitor.sort

import com.bravidor.speedtestmaster.toolbox.traffic_monitor.app.AppTrafficVO

import java.util.Comparator

class WifiUsageComparator: Comparator<AppTrafficVO> {

    override fun compare(o1: AppTrafficVO?, o2: AppTrafficVO?): Int {
        if (o1 != null && o2 != null) {
            return o2.wifiDataUsageBytes.compareTo(o1.wifiDataUsageBytes)
        }
        // A null on either side returns 1, which ranks o1 after o2.
        return 1
    }
}
