package com.callalin.core_ktx.core.utils

import com.callalin.core_ktx.core.networking.NXPError
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonSerializer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

/**
 * Gson helpers shared by the SDK.
 */
object NXPJsonUtil {
    /**
     * NXPError is a Throwable, whose JDK fields Gson can't reach: it is read from and written as
     * {errorCode, errorText, errorDetail}.
     */
    private fun builder(): GsonBuilder = GsonBuilder()
        .registerTypeAdapter(NXPError::class.java, JsonDeserializer { json, _, _ ->
            val obj = json.asJsonObject
            fun text(name: String) = obj.get(name)?.takeUnless { it.isJsonNull }?.let {
                if (it.isJsonPrimitive) it.asString else it.toString()
            } ?: ""
            NXPError(text("errorCode").toIntOrNull() ?: 0, text("errorText"), text("errorDetail"))
        })
        .registerTypeHierarchyAdapter(NXPError::class.java, JsonSerializer<NXPError> { error, _, _ ->
            com.google.gson.JsonObject().apply {
                addProperty("errorCode", error.errorCode)
                addProperty("errorText", error.errorText)
                addProperty("errorDetail", error.errorDetail)
            }
        })

    @JvmStatic
    val gson: Gson = builder().create()

    private val prettyGson: Gson = builder().setPrettyPrinting().create()

    /** A Gson that writes null fields too. */
    @get:JvmName("serializeNullsGsonValue")
    val serializeNullsGson: Gson = builder().serializeNulls().create()

    @JvmStatic
    fun getSerializeNullsGson(): Gson = serializeNullsGson

    @JvmStatic
    fun toJsonString(obj: Any?): String? = obj?.let { runCatching { gson.toJson(it) }.getOrNull() }

    @JvmStatic
    fun toDefaultJsonString(obj: Any): String = gson.toJson(obj)

    @JvmStatic
    fun toPrettyPrintingJsonString(obj: Any): String = prettyGson.toJson(obj)

    @JvmStatic
    fun <T> fromObject(json: String?, type: Class<T>): T? =
        if (json.isNullOrEmpty()) null else gson.fromJson(json, type)

    inline fun <reified T> fromObject(json: String): T? =
        if (json.isEmpty()) null else gson.fromJson<T>(json, object : TypeToken<T>() {}.type)

    /** True when the text parses as a JSON object or array. */
    @JvmStatic
    fun isJsonString(json: String?): Boolean {
        if (json.isNullOrBlank()) return false
        return try {
            val element = JsonParser.parseString(json)
            element.isJsonObject || element.isJsonArray
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun fromJsonString(json: String): JsonObject? = try {
        JsonParser.parseString(json).takeIf { it.isJsonObject }?.asJsonObject
    } catch (e: Exception) {
        null
    }
}
