/*
 * Counts nearby Wi-Fi networks whose channel overlaps the one used by a given SSID, using the
 * system WifiManager, which is fetched lazily from the application context on first use.
 */
package com.bravidor.speedtestmaster.resultui

import android.content.Context
import android.net.wifi.WifiManager
import com.bravidor.speedtestmaster.application.SpeedTestApplication
import com.bravidor.speedtestmaster.utils.SpeedTestUtils

class WifiChannelScanner {
    private val wifiManagerLazy = lazy {
        SpeedTestApplication.getInstance()
            .applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }
    private val wifiManager: WifiManager by wifiManagerLazy

    // 统计信道与当前 SSID 相差不足 4 的其他 WiFi 数量
    fun countOverlapping(ssid: String): Int {
        // The scan is requested but not awaited, so scanResults returns whatever results the
        // system holds at this moment; a failing read yields null and a count of 0.
        wifiManager.startScan()
        val scanResultList = runCatching { wifiManager.scanResults }.getOrNull()
        val currentList = scanResultList?.filter { ssid == it.SSID }
        if (currentList.isNullOrEmpty()) {
            return 0
        }
        // The channel comes from the first matching entry, and a non-positive channel ends the
        // count at 0.
        val selfChannel = SpeedTestUtils.getChannel(currentList[0].frequency)
        return if (selfChannel <= 0) {
            0
        } else {
            // Other SSIDs within three channels on either side count, so a self channel of 6
            // counts channels 3 through 9; entries with the same SSID are left out.
            scanResultList!!.filter {
                SpeedTestUtils.getChannel(it.frequency).let { channel ->
                    ssid != it.SSID && channel < selfChannel + 4 && channel > selfChannel - 4
                }
            }.size
        }
    }
}
