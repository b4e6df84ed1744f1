/*
 * Parses ISO-8601 timestamps into `Date` and formats `ParseDate` values with locale-adapted
 * patterns. Also provides a `ByteArray` type check, email validation and console printing that
 * shortens very long text.
 */
package app.support

import android.os.Build
import android.text.format.DateFormat
import android.util.Patterns
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import model.ParseDate

object FormatUtils {
    /**
     * Returns the value only if it is already a `ByteArray`. The integer argument is ignored.
     */
    fun toByteArray(value: Any?, unused: Int) : ByteArray? {
        return if(value is ByteArray) value else null
    }

    fun parseDate(dateString: String?): Any? {
        if (dateString == null) {
            return null
        }
        // On API 26 and above, `Instant.parse` handles the string. Older versions use a fixed
        // pattern with milliseconds and a literal Z, read in UTC.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Date.from(Instant.parse(dateString))
        } else {
            // Fallback for older Android versions
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
            format.timeZone = TimeZone.getTimeZone("UTC")
            format.parse(dateString)
        }
    }

    fun toDate(value: ParseDate?): Any? {
        return value?.let { parseDate(it.iso) }
    }

    fun formatDateWithPattern(format: String?, value: ParseDate?): String? {
        if (value != null) {
            // The given format acts as a skeleton that Android reorders and adjusts for the
            // current locale.
            val adaptedFormat = DateFormat.getBestDateTimePattern(Locale.getDefault(), format)
            val formatter = SimpleDateFormat(adaptedFormat, Locale.getDefault())
            val dateStr = formatter.format(toDate(value))

            // Parentheses that the locale pattern may introduce are removed from the output.
            return dateStr.replace("(", "").replace(")", "")
        }
        return null
    }

    fun isValidEmail(email: String?) : Boolean {
        return if (email == null) false
        else {
            Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }
    }

    fun printTruncated(text: String?) {
        val logString = if (text != null && !text.isBlank() && text.length > 1000)
            // The inclusive range `0..1000` keeps 1001 characters before the marker is appended.
            text.substring(0..1000) + "[truncated]"
        else
            text

        println(logString)
    }

}
