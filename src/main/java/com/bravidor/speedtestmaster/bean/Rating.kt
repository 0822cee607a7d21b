/*
 * Mutable flag holder; @Keep preserves it through code shrinking.
 */
package com.bravidor.speedtestmaster.bean

import androidx.annotation.Keep

@Keep
data class Rating(var isObtainFreePremium: Boolean)
