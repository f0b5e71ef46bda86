package com.ld.sport.ui.sport

import java.text.SimpleDateFormat
import java.util.Locale

/** Date helpers for sport match beans. */
object FBSportLeagueMatchBeanFactory {
    /** Parses [date] with [pattern] into epoch millis; 0 when the date is missing or malformed. */
    fun date2TimeStamp(date: String?, pattern: String): Long =
        runCatching { SimpleDateFormat(pattern, Locale.getDefault()).parse(date!!)!!.time }.getOrDefault(0L)
}
