package com.bravidor.speedtestmaster.toolbox.traffic_monitor.sort

import com.bravidor.speedtestmaster.toolbox.traffic_monitor.app.AppTrafficVO

import java.util.Comparator

class WifiUsageComparator: Comparator<AppTrafficVO> {

    override fun compare(o1: AppTrafficVO?, o2: AppTrafficVO?): Int {
        if (o1 != null && o2 != null) {
            return if (o1.wifiDataUsageBytes > o2.wifiDataUsageBytes) -1 else 1
        }
        return 1
    }
}
