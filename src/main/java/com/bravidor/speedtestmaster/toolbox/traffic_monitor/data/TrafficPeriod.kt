/*
 * Each period pairs a day count with the string resource for its label, read through getDays and
 * getLabelRes.
 */
package com.bravidor.speedtestmaster.toolbox.traffic_monitor.data

import androidx.annotation.StringRes

import com.bravidor.speedtestmaster.R

enum class TrafficPeriod(
    private val days: Int,
    @StringRes private val labelRes: Int
) {
    TODAY(1, R.string.today),
    WEEK(7, R.string.last_week),
    MONTH(30, R.string.last_month);

    fun getDays(): Int = days
    fun getLabelRes(): Int = labelRes
}
