/*
 * A mutable latency record whose ping, jitter and loss start at -1 and whose strings start empty.
 */
package com.synerix.android.speedtest.lib.base.model

import androidx.annotation.Keep

@Keep
data class LatencyResult(
    var host: String = "",
    var externalIp: String = "",
    var ping: Int = -1,
    var jitter: Int = -1,
    var loss: Double = -1.0,
)
