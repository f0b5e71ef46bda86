package com.ld.sport.ui.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Converts server times (GMT+8, "yyyy-MM-dd HH:mm:ss") to the user's display time zone. */
object DateFormatUtils {
    private const val PATTERN = "yyyy-MM-dd HH:mm:ss"
    private const val SERVER_ZONE = "GMT+08:00"

    /**
     * Server time shown in [timeZone] (e.g. "GMT-05:00"), same pattern. A null time gives "";
     * text that does not parse is returned unchanged.
     */
    @JvmStatic
    fun getTimeZoneTime(time: String?, timeZone: String?): String {
        if (time.isNullOrEmpty()) return ""
        val parser = SimpleDateFormat(PATTERN, Locale.ENGLISH)
        parser.timeZone = TimeZone.getTimeZone(SERVER_ZONE)
        val date = try {
            parser.parse(time)
        } catch (e: ParseException) {
            null
        } ?: return time
        val formatter = SimpleDateFormat(PATTERN, Locale.ENGLISH)
        formatter.timeZone = TimeZone.getTimeZone(if (timeZone.isNullOrEmpty()) SERVER_ZONE else timeZone)
        return formatter.format(date)
    }
}
