package com.bravidor.speedtestmaster.toolbox.traffic_monitor.util

import com.bravidor.speedtestmaster.toolbox.traffic_monitor.data.TimeRange
import java.util.Calendar

/**
 * Bounds of today. Each read returns a new Calendar, so callers may move it freely.
 */
object CalendarUtil {

    /**
     * Today at 00:00:00.000.
     */
    val startCalendar: Calendar
        get() = TimeRange.daysAgo(0)

    /**
     * Today at 23:59:59.999.
     */
    val endCalendar: Calendar
        get() {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.HOUR_OF_DAY, 23)
            calendar.set(Calendar.MINUTE, 59)
            calendar.set(Calendar.SECOND, 59)
            calendar.set(Calendar.MILLISECOND, 999)
            return calendar
        }
}
