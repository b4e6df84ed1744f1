/*
 * ParseCloud posts requests to a Parse-style server. callCloudFunction targets function endpoints
 * and decodes the reply according to a ResponseType. callRoute targets plain routes and returns
 * Platform.parseJson of the raw text, and its reified overload turns that value back into JSON and
 * decodes it to a type. Both add an "id" from AppConfig.getOrFetchAccessToken when params lack
 * one, turn params into a JSON body through toJsonObject and toJsonArray, and attach AppConfig
 * keys as headers. The request runs on the shared IO scope while the caller waits in
 * suspendCoroutine, and every outcome is resumed through Platform.runOnMainThread. Failures arrive
 * as Throwables whose message holds either extracted "error" text or, for a ResponseException in
 * callCloudFunction, a JSON-encoded _ParseError.
 */
package app.cloud

import io.ktor.client.call.body
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.Url
import io.ktor.http.contentType
import io.lorralor.sharedmodule.Platform
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.coroutines.suspendCoroutine
import model.KmmAnswer
import model.KmmBranchLogic
import model.ParseCloudCallArrayResponse
import model.ParseCloudCallBooleanResponse
import model.ParseCloudCallObjectResponse
import model.ParseCloudCallStringResponse
import model._ParseError
import enums.AppType
import types.ResponseType
import app.support.FormatUtils

object ParseCloud {
    val cache = mutableMapOf<String, String>()

    /**
     * The SupervisorJob keeps one failing launched call from cancelling the scope and the other
     * calls in flight. These jobs belong to this scope and not to the caller, so cancelling a
     * waiting caller does not stop its request.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * This instance decodes in the reified callRoute and encodes _ParseError in callCloudFunction.
     * ignoreUnknownKeys lets replies carry extra fields. Because of prettyPrint, the JSON error
     * message a caller receives spans several lines.
     */
    val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
        encodeDefaults = true
        prettyPrint = true
    }

    // ── JSON builder helpers ──────────────────────────────────────────────────

    private fun List<Any?>?.toJsonArray(): JsonArray = buildJsonArray {
        // A null receiver gives an empty array. Items of any other type, null included, are
        // printed and left out, so the array can be shorter than the list. The two model types are
        // encoded with the default Json, not the configured one above.
        this@toJsonArray?.forEach { item ->
            when (item) {
                is KmmAnswer -> add(
                    Json.encodeToJsonElement(
                        KmmAnswer.serializer(),
                        item
                    )
                )

                is KmmBranchLogic -> add(
                    Json.encodeToJsonElement(
                        KmmBranchLogic.serializer(),
                        item
                    )
                )

                is Number -> add(item)
                is String -> add(item)
                is Boolean -> add(item)
                is List<*> -> {
                    val arr = item.toJsonArray()
                    add(arr)
                }
                is Map<*, *> -> {
                    // The cast is unchecked, and keys are assumed to be strings.
                    @Suppress("UNCHECKED_CAST")
                    val map = item as Map<String, Any?>
                    // An empty nested map yields null from toJsonObject, so no element is added
                    // for it.
                    map.toJsonObject()?.let { add(it) }
                }
                else -> println(item)
            }
        }
    }

    // Takes the text after "error":" from the message, else falls back to the message itself
    private fun Throwable.extractError(): Throwable =
        message?.split("\"error\":\"")?.takeIf { it.size > 1 && it[1].length > 5 }
            ?.let { Throwable(it[1].dropLast(3)) }
            ?: message?.let { Throwable(it) }
            ?: Throwable("Unknown Error")

    /**
     * An empty map returns null, so callers send no body at all. A null receiver instead yields an
     * empty object and a "{}" body. Entries with null values are skipped, so {"a": null} becomes
     * {}. Values of unlisted types are printed and dropped.
     */
    fun Map<String, Any?>?.toJsonObject(): JsonObject? {
        if (this?.keys?.isEmpty() == true) return null
        return buildJsonObject {
            this@toJsonObject?.keys?.forEach { key ->
                val value = this@toJsonObject?.get(key) ?: return@forEach
                when (value) {
                    is Number -> put(key, value)
                    is String -> put(key, value)
                    is Boolean -> put(key, value)
                    is JsonElement -> put(key, value)
                    is List<*> -> put(key, value.toJsonArray())
                    is Map<*, *> -> {
                        // On a generic Map this safe cast always succeeds, and the nested map is
                        // converted recursively. An empty nested map leaves the key out.
                        @Suppress("UNCHECKED_CAST")
                        val map = value as? Map<String, Any?>
                        map.toJsonObject()?.let { put(key, it) }
                    }
                    else -> print(value)
                }
            }
        }
    }

    /**
     * The extension above and this function share a JVM signature once generics are erased, so
     * this one needs its own JVM name. It lets callers holding a Map<String, *> reuse the
     * extension.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmName("mapToJsonObject")
    fun toJsonObject(map: Map<String, *>?): JsonObject? = (map as Map<String, Any?>?).toJsonObject()

    /** A plain value from Platform.parseJson back as JSON. */
    fun toJsonElement(value: Any?): JsonElement = when (value) {
        // Map keys are stringified, and values that are neither JSON, map, list, number nor
        // boolean become strings. For example, the Char 'x' becomes "x" and null becomes JsonNull.
        null -> JsonNull
        is JsonElement -> value
        is Map<*, *> -> buildJsonObject { value.forEach { (k, v) -> put(k.toString(), toJsonElement(v)) } }
        is List<*> -> buildJsonArray { value.forEach { add(toJsonElement(it)) } }
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        else -> JsonPrimitive(value.toString())
    }

    /** Posts [body] to a route and decodes its reply as [T]. */
    @Suppress("UNCHECKED_CAST")
    suspend inline fun <reified T> callRoute(routeName: String, body: Map<String, *>?): T =
        json.decodeFromJsonElement<T>(toJsonElement(callRoute(routeName, body as Map<String, Any?>?, true)))

    /**
     * The result's shape depends on responseType. The function returns only once the launched
     * coroutine resumes the continuation, on success or on any of the three failure paths.
     */
    suspend fun callCloudFunction(
        functionName: String,
        params: Map<String, Any?>?,
        responseType: ResponseType,
    ): Any? {
        val sessionToken = AppConfig.getOrFetchAccessToken()
        // An existing non-null "id" is kept. Otherwise the token is added: with token "t", {"a":1}
        // becomes {"a":1,"id":"t"}, and null params become {"id":"t"}. With no token, params pass
        // through unchanged.
        val paramsWithId = sessionToken?.let {
            params?.let { p -> if (p["id"] != null) p else p + ("id" to it) } ?: mapOf("id" to it)
        } ?: params
        val client = Platform.httpClient()
        // The session token is sent only for AppType.APP; other app types send no X-Parse-Session-Token header
        // here.
        val parseSession = if (AppType.APP == AppConfig.appType) AppConfig.sessionId else null

        return suspendCoroutine { continuation ->
            scope.launch {
                try {
                    // Given functionName "getUser", an APP build posts to
                    // <region>/parse/functions/getUser, and every other app type posts to
                    // <region>/getUser.
                    val url = if (AppConfig.appType == AppType.APP) {
                        Url("${AppConfig.region}/parse/functions/$functionName")
                    } else {
                        Url("${AppConfig.region}/$functionName")
                    }

                    FormatUtils.printTruncated("server url : $url")

                    FormatUtils.printTruncated("cloud call: $functionName")
                    FormatUtils.printTruncated("cloud call params: ${paramsWithId.toString()}")

                    // 1. Prepare JSON body
                    val jsonBodyElement = paramsWithId.toJsonObject()

                    // 2. Build the request
                    val request = HttpRequestBuilder().apply {
                        url(url)
                        method = HttpMethod.Post

                        // Each key header is added only when its AppConfig value is non-null.
                        // Content-Type is appended here as a header and set again at the body step
                        // when a body exists.
                        headers {
                            append(HttpHeaders.ContentType, "application/json")
                            if (parseSession != null) {
                                append("X-Parse-Session-Token", parseSession)
                            }
                            AppConfig.clientKey?.let { append("X-Parse-Client-Key", it) }
                            AppConfig.restApiKey?.let { append("X-Parse-REST-API-Key", it) }
                            AppConfig.gameId?.let { append("X-Parse-Application-Id", it) }

                            // The user-code value is read from the caller's params, not from
                            // paramsWithId. A non-String userCode throws at the cast and ends in
                            // the generic catch.
                            if (AppConfig.appType == AppType.APP_TEST_PATCHER) {
                                AppConfig.partnerId?.let { append("project-name", it) }
                                (params?.get("userCode") as String?)?.takeIf { it.isNotBlank() }
                                    ?.let { append("user-code", it) }
                            }
                        }

                        // Send the params as JSON body
                        if (jsonBodyElement != null) {
                            // When params are an empty map and no token was added, jsonBodyElement
                            // is null and the POST goes out without a body.
                            contentType(ContentType.Application.Json)
                            setBody(jsonBodyElement)
                        }
                    }

                    // 3. Execute the request
                    val response = HttpStatement(request, client).execute()
                    // A non-success status reaches the ResponseException branch only if the client
                    // validates responses. Otherwise the decode step below handles it.
                    FormatUtils.printTruncated(text = "cloud call KMM was successful: <$functionName>")

                    // Each wrapper type is decoded with the client's own body conversion, and only
                    // its result field is returned. For example, JSON_ARRAY returns the array
                    // inside the reply's "result".
                    val v = when (responseType) {
                        ResponseType.JSON_ARRAY -> response.body<ParseCloudCallArrayResponse>().result
                        // For JSON_OBJECT only, a body that fails to decode resolves as null
                        // instead of a failure. The other response types send decode errors to
                        // the generic catch.
                        ResponseType.JSON_OBJECT -> try {
                            response.body<ParseCloudCallObjectResponse>().result
                        } catch (e: Throwable) {
                            FormatUtils.printTruncated(text = "There is no query result, we are returning null : <$functionName>")
                            null
                        }
                        ResponseType.STRING -> response.body<ParseCloudCallStringResponse>().result
                        ResponseType.BOOLEAN -> response.body<ParseCloudCallBooleanResponse>().result
                        else -> response.body<Any?>()
                    }

                    // The continuation is resumed from the main-thread callback, not from the IO
                    // coroutine.
                    Platform.runOnMainThread {
                        continuation.resumeWith(Result.success(v))
                    }
                } catch (e: ResponseException) {
                    FormatUtils.printTruncated(text = "cloud call KMM was FAILED: <$functionName>")
                    e.printStackTrace()

                    try {
                        // If the error body does not decode as _ParseError, the inner catch's e
                        // shadows the outer one. The failure message is then the decode error's
                        // text, not the HTTP error's.
                        val error = e.response.body<_ParseError>().apply {
                            setFunctionAndParams(functionName, paramsWithId)
                        }

                        // Code 209 counts as an expired session only with one of these two exact
                        // texts. Code 209 with any other text does not trigger logout.
                        val isSessionExpired = error.code == 209 && (
                                error.error == "Invalid session token" ||
                                        error.error == "Session token is expired."
                                )
                        // This is a literal substring match including the parenthesis: "Forbidden
                        // (403)" matches, while "403 Forbidden" does not.
                        val isForbidden = error.error?.contains("403)") == true

                        if (isSessionExpired || isForbidden) {
                            // The handler runs on the IO coroutine before the failure is resumed.
                            // A null handler means nothing happens.
                            AppConfig.logoutHandler?.invoke()
                        }

                        // The failure message is the whole encoded _ParseError, including the
                        // function name and params set above. Callers must parse the message to
                        // recover the code.
                        val jsonString = json.encodeToString(_ParseError.serializer(), error)
                        Platform.runOnMainThread { continuation.resumeWith(Result.failure(Throwable(jsonString))) }
                    } catch (e: Throwable) {
                        Platform.runOnMainThread { continuation.resumeWith(Result.failure(Throwable(e.message))) }
                    }
                } catch (e: Throwable) {
                    // Example for ktor's message ending in Text: "{"error":"Hello"}": the failure
                    // text is "Hello". Only the segment after the first marker is used, and its
                    // last three characters (the closing quote, brace and quote) are dropped.
                    Platform.runOnMainThread { continuation.resumeWith(Result.failure(e.extractError())) }
                }
            }
        }
    }

    /**
     * The session header depends only on withSession, whatever the app type. The raw reply text
     * goes through Platform.parseJson, so the shape of the result is decided there.
     */
    suspend fun callRoute(
        routeName: String,
        params: Map<String, Any?>?,
        withSession: Boolean
    ): Any? {
        FormatUtils.printTruncated(text = "route call name : $routeName")

        return suspendCoroutine { continuation ->
            scope.launch {
                // The client is fetched inside the launched coroutine here, while
                // callCloudFunction fetches it before launching.
                val client = Platform.httpClient()
                try {
                    // 1. Construct the full URL
                    val url = Url("${AppConfig.region}/${routeName.removePrefix("/")}")
                    FormatUtils.printTruncated(text = "urlstring : $url")

                    // Add the id to the params unless already present
                    val id = AppConfig.getOrFetchAccessToken()
                    val paramsWithId = id?.let {
                        // This is the same id rule as in callCloudFunction, written with the test
                        // inverted.
                        params?.let { p -> if (p["id"] == null) p + ("id" to it) else p } ?: mapOf("id" to it)
                    } ?: params
                    FormatUtils.printTruncated(text = "route call params: ${paramsWithId.toString()}")
                    // The user-code header comes from AppConfig.resolveToken here, unlike
                    // callCloudFunction, which takes it from params.
                    val headAuth = AppConfig.resolveToken()
                    // Here both test app types send project-name, while callCloudFunction sends it
                    // only for APP_TEST_PATCHER.
                    val partnerId = when (AppConfig.appType) {
                        AppType.APP_TEST_SDK,
                        AppType.APP_TEST_PATCHER -> AppConfig.partnerId
                        else -> null
                    }

                    // 2. Build the request
                    val request = HttpRequestBuilder().apply {
                        url(url)
                        method = HttpMethod.Post

                        // 3. Add Headers using the DSL block
                        headers {
                            // Headers are appended in order. applyHeaders runs after the keys and
                            // session token, and Content-Type is added last.
                            headAuth?.let { append("user-code", it) }
                            partnerId?.let { append("project-name", it) }

                            AppConfig.clientKey?.let { append("X-Parse-Client-Key", it) }
                            AppConfig.restApiKey?.let { append("X-Parse-REST-API-Key", it) }
                            AppConfig.gameId?.let { append("X-Parse-Application-Id", it) }

                            if (withSession) {
                                AppConfig.sessionId?.let { append("X-Parse-Session-Token", it) }
                            }

                            // Apply additional headers from the config
                            AppConfig.applyHeaders(this)

                            // Standard JSON header
                            append(HttpHeaders.ContentType, "application/json")
                        }

                        val jsonBodyElement = paramsWithId.toJsonObject()

                        // Send the params as JSON body
                        if (jsonBodyElement != null) {
                            contentType(ContentType.Application.Json)
                            setBody(jsonBodyElement)
                        }
                    }

                    // 4. Execute the request
                    val response = HttpStatement(request, client).execute()
                    // The body is read as plain text, so any reply text reaches
                    // Platform.parseJson. A parse failure there goes to the catch below.
                    val body = response.body<String>()
                    FormatUtils.printTruncated(text = "route call result: $body")

                    val result = Platform.parseJson(body)
                    Platform.runOnMainThread {
                        continuation.resumeWith(Result.success(result))
                    }

                } catch (e: Throwable) {
                    // Every failure here, HTTP or not, goes through the same text extraction as
                    // extractError. A segment must be longer than five characters: with
                    // {"error":"Hi"}, the segment after the marker is Hi"}" (five characters), so
                    // the whole message is used instead.
                    e.printStackTrace()

                    // error extract
                    val ss = e.message?.split("\"error\":\"")?.takeIf { it.size > 1 && it[1].length > 5 }
                    Platform.runOnMainThread {
                        if (ss != null) {
                            continuation.resumeWith(Result.failure(Throwable(ss[1].dropLast(3))))
                        } else if (e.message != null) {
                            continuation.resumeWith(Result.failure(Throwable(e.message)))
                        } else {
                            continuation.resumeWith(Result.failure(Throwable("Unknown Error")))
                        }
                    }
                }
            }
        }
    }
}
