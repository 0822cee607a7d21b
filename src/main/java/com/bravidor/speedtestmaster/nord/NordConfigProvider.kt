/*
 * Parses the remote "android_nord_ad" JSON into a NordConfig once, on first access of this object;
 * later calls to loadConfig refresh it.
 */
package com.bravidor.speedtestmaster.nord

import com.google.gson.Gson
import com.bravidor.speedtestmaster.utils.OnlineConfig

object NordConfigProvider {
    var config: NordConfig? = null
        /**
         * Only loadConfig assigns it, and it stays null until a non-empty config string parses.
         */
        private set

    init {
        loadConfig()
    }

    fun loadConfig() {
        val configJson = OnlineConfig.getString("android_nord_ad")
        if (!configJson.isNullOrEmpty()) {
            try {
                config = Gson().fromJson(configJson, NordConfig::class.java)
            } catch (e: Throwable) {
                // A malformed remote config leaves the previous value in place
            }
        }
    }
}
