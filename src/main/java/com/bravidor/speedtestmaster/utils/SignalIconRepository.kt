/*
 * Maps a signal value to one of four drawable IDs. A Wi-Fi RSSI goes through AppUtil's level
 * classification, while a mobile value is used directly as a bar count.
 */
package com.bravidor.speedtestmaster.utils

import com.bravidor.speedtestmaster.R
import com.bravidor.speedtestmaster.base.AppUtil
import com.bravidor.speedtestmaster.toolbox.base.SignalLevel

// 根据网络信号强度返回相应的Icon
object SignalIconRepository {

    private val wifiIconList: List<Int> by lazy {
        arrayListOf(R.drawable.ic_signal_wifi_0, R.drawable.ic_signal_wifi_1, R.drawable.ic_signal_wifi_2, R.drawable.ic_signal_wifi_3)
    }
    
    private val mobileIconList: List<Int> by lazy {
        arrayListOf(R.drawable.ic_signal_mobile_0, R.drawable.ic_signal_mobile_1, R.drawable.ic_signal_mobile_2, R.drawable.ic_signal_mobile_3)
    }

    private fun getIconByMobileStrength(level: Int): Int {
        return when (level) {
            0, 1 -> mobileIconList[0] // 0~1格
            // level - 1 maps 2 to index 1, 3 to 2 and 4 to 3; any other value, negative or above
            // 4, falls back to index 2.
            2, 3, 4 -> mobileIconList[level - 1] // 2~4格
            else -> mobileIconList[2]
        }
    }

    private fun getIconByWifiStrength(rssi: Int): Int {
        val level = AppUtil.getWifiLevelTypeByRssi(rssi)
        // A null level from the RSSI classification shows the lowest icon.
        level ?: return wifiIconList[0]
        return when(level) {
            SignalLevel.WEAK -> wifiIconList[1]
            SignalLevel.FAIR -> wifiIconList[2]
            SignalLevel.GOOD, SignalLevel.EXCELLENT -> wifiIconList[3]
            else -> wifiIconList[0]
        }
    }

    /**
     * @param level "网络信号量"
     * @param enable "是否是Wi-Fi网络"
     */
    fun getIconByStrengthLevel(level: Int, enable: Boolean): Int {
        // enable selects Wi-Fi, so level is read as an RSSI there and as a bar count otherwise.
        return if (enable) {
            getIconByWifiStrength(level)
        } else {
            getIconByMobileStrength(level)
        }
    }
}
