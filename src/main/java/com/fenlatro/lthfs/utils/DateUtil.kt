package com.fenlatro.lthfs.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {

    /**
     * A time in milliseconds as year-month-day hour:minute, e.g. "2025-01-31 08:05".
     */
    fun TimeYMDHM(millis: String): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(millis.toLong()))
    }
}
