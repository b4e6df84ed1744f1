package model

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/** One game-log event: its type and its payload object. */
class NxLog(val type: String, json: String) {
    val fields: JsonObject = Json.parseToJsonElement(json).jsonObject
}
