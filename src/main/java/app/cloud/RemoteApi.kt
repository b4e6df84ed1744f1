package app.cloud

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * The REST transport of the app-test and toy builds: posts to "<region>/<name>" as a route and
 * hands back the reply's JSON text.
 */
object RemoteApi {
    @Serializable
    class ObjectResult(val result: JsonObject? = null)

    @Serializable
    class ArrayResult(val result: JsonArray? = null)

    @Serializable
    class CloudResponse(val result: JsonObject? = null)

    suspend fun sendHttpRequest(name: String, params: Map<String, Any?>?): String =
        ParseCloud.json.encodeToString(JsonElement.serializer(), ParseCloud.toJsonElement(ParseCloud.callRoute(name, params, true)))

    suspend fun callFunction(name: String, params: Map<String, Any?>?): Any? = sendHttpRequest(name, params)
}
