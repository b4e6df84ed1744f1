package com.callalin.datasdk.network

import com.callalin.datasdk.core.NPATimeManager
import com.callalin.datasdk.util.NXDLogger
import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts logs to the log collector: POST <domain>/nxlog with one JSON log as the body. The
 * domain is a host ("https://" is put in front) or a base URL. The collector's Date header
 * synchronizes the log time.
 */
class NPANetwork private constructor() {

    fun post(body: String, domain: String): NPAResponse {
        if (domain.isEmpty()) return NPAResponse(-1, "no log collector domain")
        val base = if (domain.startsWith("http://") || domain.startsWith("https://")) domain else "https://$domain"
        return try {
            val connection = URL(base.trimEnd('/') + PATH).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toByteArray()) }
                val status = connection.responseCode
                val stream = if (status >= 400) connection.errorStream else connection.inputStream
                val text = stream?.bufferedReader()?.use { it.readText() }
                connection.getHeaderFieldDate("Date", 0L).takeIf { it > 0L }?.let {
                    NPATimeManager.getInstance().syncWithServerTime(it)
                }
                NPAResponse(status, text)
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            NXDLogger.e("postNxLog failed: $e")
            NPAResponse(-1, e.toString())
        }
    }

    fun postNxLog(body: String, domain: String): Boolean = post(body, domain).isSuccessful

    companion object {
        private const val PATH = "/nxlog"
        private const val TIMEOUT_MS = 10_000
        private val instance = NPANetwork()

        @JvmStatic
        fun getInstance(): NPANetwork = instance
    }
}
