/*
 * Pairs a url with a content string and an integer code.
 */
package com.synerix.android.speedtest.lib.base.model

import androidx.annotation.Keep

@Keep
data class ConnectDetectResource(
    val url: String,
    val content: String,
    val code: Int,
)
