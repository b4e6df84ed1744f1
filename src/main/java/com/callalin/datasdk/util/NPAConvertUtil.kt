package com.callalin.datasdk.util

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object NPAConvertUtil {
    // Nulls are written, and whole numbers read back as Long rather than Double.
    private val gson = GsonBuilder()
        .serializeNulls()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .create()

    /** UTC time, e.g. "2026-12-16 11:08:22.123". */
    fun convertToTimeString(timeMillis: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date(timeMillis))

    fun convertMapToString(map: Map<*, *>): String = gson.toJson(map)

    /** A JSON object as a map; null when the text is not one. */
    fun fromMapJson(json: String): MutableMap<String, Any?>? = try {
        gson.fromJson<MutableMap<String, Any?>>(json, object : TypeToken<MutableMap<String, Any?>>() {}.type)
    } catch (e: Exception) {
        null
    }

    /** A JSON array of objects as a list of maps; null when the text is not one. */
    fun fromListJson(json: String): List<Map<String, Any?>>? = try {
        gson.fromJson<List<Map<String, Any?>>>(json, object : TypeToken<List<Map<String, Any?>>>() {}.type)
    } catch (e: Exception) {
        null
    }
}
