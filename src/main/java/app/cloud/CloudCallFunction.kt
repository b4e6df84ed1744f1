/*
 * Sends a POST to a cloud function route and returns the response body decoded as R. Callers
 * suspend through suspendCoroutine while a separately launched coroutine on Dispatchers.Default
 * builds and sends the request. The continuation is resumed inside Platform.runOnMainThread,
 * either with the decoded result or with a plain Throwable built from the failure message. Headers
 * are read from AppConfig, Platform and ParseCloud.cache on every call.
 */
package app.cloud

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.utils.EmptyContent
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.content.OutgoingContent
import io.ktor.http.contentType
import io.ktor.utils.io.InternalAPI
import io.ktor.util.reflect.typeInfo
import io.lorralor.sharedmodule.Platform
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

@OptIn(InternalAPI::class)
suspend inline fun <reified R> CloudCallFunction(route: String, payload: Any?): R =
    suspendCoroutine { continuation ->
        CoroutineScope(Dispatchers.Default).launch {
            val urlSession = Platform.httpClient()

            try {
                val request = HttpRequestBuilder().apply {
                    // Region and route are joined as plain strings with nothing inserted between
                    // them, so route must supply any separator the region lacks.
                    url(AppConfig.region + route)

                    // The token is resolved once per request; when it is null the user-code header
                    // is left out, as is project-name when partnerId is null.
                    val storedToken = AppConfig.resolveToken()

                    headers {
                        if (storedToken != null) {
                            append("user-code", storedToken)
                        }

                        val storedProject = AppConfig.partnerId

                        if (storedProject != null) {
                            append("project-name", storedProject)
                        }

                        // These headers are appended, so the same key added later by applyHeaders
                        // or the cache gets a second value rather than replacing this one.
                        append("app-system", Platform.appSystem())
                        append("app-version", Platform.appVersion())

                        /// Apply additional configured headers
                        AppConfig.applyHeaders(this)

                        /// Attach cached headers
                        ParseCloud.cache.forEach { (key, value) ->
                            append(key, value)
                        }
                    }

                    contentType(ContentType.Application.Json)

                    // A null payload goes out as EmptyContent; an OutgoingContent is sent as is,
                    // with no type info, so the client does not serialize it; any other value goes
                    // to the client's serializer tagged as JsonObject?.
                    if (payload == null) {
                        body = EmptyContent
                        bodyType = typeInfo<JsonObject?>()
                    } else if (payload is OutgoingContent) {
                        body = payload
                        bodyType = null
                    } else {
                        body = payload
                        bodyType = typeInfo<JsonObject?>()
                    }

                    method = HttpMethod.Post
                }

                /// Send the request and decode the body into type R
                val httpResponse = urlSession.request(request)
                val result = httpResponse.body<R>()
                Platform.runOnMainThread {
                    continuation.resume(result)
                }
            } catch (ex: Throwable) {
                // The caller only gets a new Throwable carrying message text, so the original
                // exception type and stack are visible only in this printed trace.
                ex.printStackTrace()

                // Server errors carry their text after the "error":" marker
                val errorString = ex.message?.split("\"error\":\"")

                // A message without the marker splits into a single element and falls through to
                // the raw-message branch.
                Platform.runOnMainThread {
                    // Only the text after the first marker is used if it is over five characters,
                    // minus its last three. For example, "abcdefgh" becomes "abcde". Otherwise
                    // the raw message, then "Unknown Error", is used.
                    errorString?.takeIf { it.size > 1 && it[1].length > 5 }?.let {
                        continuation.resumeWithException(
                            Throwable(
                                it[1].dropLast(3).toString()
                            )
                        )
                    } ?: ex.message?.let { continuation.resumeWithException(Throwable(it)) }
                    ?: continuation.resumeWithException(Throwable("Unknown Error"))
                }
            }
        }
    }
