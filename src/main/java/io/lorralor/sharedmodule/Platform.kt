package io.lorralor.sharedmodule

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull
import java.util.Locale
import kotlin.random.Random

/**
 * The Android side of the shared module: HTTP client, main thread, locale and preferences.
 */
object Platform {
    private val json = Json { ignoreUnknownKeys = true; isLenient = true; coerceInputValues = true }

    private val client: HttpClient by lazy {
        HttpClient(OkHttp) {
            expectSuccess = true
            install(ContentNegotiation) { json(json) }
        }
    }

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun httpClient(): HttpClient = client

    fun appSystem(): String = "android"

    fun appVersion(): String = Build.VERSION.RELEASE ?: ""

    fun runOnMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    fun execute(block: () -> Unit) = runOnMainThread(block)

    fun random(): Random = Random.Default

    fun getLocale(): String = Locale.getDefault().toLanguageTag()

    fun languageCode(): String = Locale.getDefault().language

    fun currentPlatform(): String = languageCode()

    fun isSigningSupported(): Boolean = true

    /** Parses JSON text into maps, lists, strings, numbers and booleans. */
    fun parseJson(text: String): Any? = json.parseToJsonElement(text).toPlain()

    private fun JsonElement.toPlain(): Any? = when (this) {
        is JsonNull -> null
        is JsonObject -> mapValues { it.value.toPlain() }
        is JsonArray -> map { it.toPlain() }
        is JsonPrimitive -> if (isString) content else booleanOrNull ?: longOrNull ?: doubleOrNull ?: content
    }

    private fun prefs(context: Any?, file: String) =
        (context as Context).getSharedPreferences(file, Context.MODE_PRIVATE)

    fun getPreference(context: Any?, file: String, key: String): String? =
        (context as? Context)?.let { prefs(it, file).getString(key, null) }

    fun getPreferenceMap(context: Any?, file: String, key: String): Map<String, String>? =
        getPreference(context, file, key)?.let { json.decodeFromString<Map<String, String>>(it) }

    fun setPreferenceMap(context: Any?, file: String, key: String, value: Map<String, String>) {
        prefs(context, file).edit().putString(key, json.encodeToString(value)).apply()
    }

    fun removePreference(context: Any?, file: String, key: String) {
        prefs(context, file).edit().remove(key).apply()
    }
}
