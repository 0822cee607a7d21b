/*
 * Holds an IP address and provider name that Gson parses from JSON.
 */
package com.bravidor.speedtestmaster.core.isp

import androidx.annotation.Keep

@Keep
data class ISP(
    var ipAddress: String,
    var ispName: String
)
