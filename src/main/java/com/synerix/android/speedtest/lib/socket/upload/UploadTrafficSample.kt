/*
 * A byte count and an elapsed value, which Gson serializes under the keys b and e.
 */
package com.synerix.android.speedtest.lib.socket.upload

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class UploadTrafficSample(
    @SerializedName("b")
    val bytes: Long,
    @SerializedName("e")
    val elapsed: Long
)
