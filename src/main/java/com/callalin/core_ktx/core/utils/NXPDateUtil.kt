package com.callalin.core_ktx.core.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object NXPDateUtil {
    /** The device's offset from UTC, e.g. "+09:00". */
    @JvmStatic
    val currentTimeZoneOffset: String
        get() {
            val offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000
            val sign = if (offsetMinutes < 0) "-" else "+"
            val abs = Math.abs(offsetMinutes)
            return String.format(Locale.US, "%s%02d:%02d", sign, abs / 60, abs % 60)
        }

    /** The current time in the given SimpleDateFormat pattern. */
    @JvmStatic
    fun getCurrentTimeFormat(format: String): String = SimpleDateFormat(format, Locale.getDefault()).format(Date())
}
