package com.bravidor.speedtestmaster.toolbox.traffic_monitor.data

import java.util.Calendar

/**
 * Calendars bounding a traffic query. Each call returns a new instance.
 */
object TimeRange {

    /**
     * Midnight at the start of the day that lies days days before today; daysAgo(0) is today.
     */
    fun daysAgo(days: Int): Calendar {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        calendar.add(Calendar.DAY_OF_YEAR, -days)
        return calendar
    }

    fun now(): Calendar = Calendar.getInstance()
}
