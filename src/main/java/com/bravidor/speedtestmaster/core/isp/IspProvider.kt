/*
 * Starts an asynchronous lookup of the connection-info endpoint whose reply IspCallback parses.
 */
package com.bravidor.speedtestmaster.core.isp

import com.bravidor.speedtestmaster.api.ApiClient
import com.bravidor.speedtestmaster.base.BaseCallback

object IspProvider {
    fun fetchIspName(callback: BaseCallback) {
        // The host can be replaced through the system property; otherwise the default URL is used.
        ApiClient.getService()
            .get(System.getProperty("host.www.speedtest.net", "https://www.speedtest.net") + "/api/js/get-connection-info.php")
            .enqueue(IspCallback(callback))
    }

}
