package com.callalin.datasdk.util

import java.util.Locale

object NPAStringUtil {
    /** Formats with the US locale, so numbers keep '.' as the decimal separator. */
    fun formatWithUSLocale(format: String, vararg args: Any?): String = String.format(Locale.US, format, *args)
}
