/*
 * Handles server JSON whose error fields use names set by an NXPCustomDeserializeField rule. One
 * function renames those fields in the JSON text, and the other builds an NXPError from them
 * directly. Both parse with org.json JSONObject, which throws JSONException on malformed input.
 */
@file:JvmName("NXPResponseKt")

package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core_ktx.core.networking.NXPError
import org.json.JSONObject

/**
 * 대체 필드명으로 내려온 오류 값을 errorCode, errorText, errorDetail 필드로 옮김
 * */
fun convertCustomDeserializeFieldIfNeeded(
    originalJson: String,
    deserializeRule: NXPCustomDeserializeField) : String {
    val jsonObject = JSONObject(originalJson)
    // With code name "code", {"code":5} becomes {"errorCode":5}. A rule returning the default
    // names leaves the key as it was, and an existing errorCode is overwritten by the alternate
    // value.
    if (jsonObject.has(deserializeRule.getAlternateErrorCodeName())) {
        val value = jsonObject.get(deserializeRule.getAlternateErrorCodeName())
        jsonObject.remove(deserializeRule.getAlternateErrorCodeName())
        jsonObject.put("errorCode", value)
    }
    if (jsonObject.has(deserializeRule.getAlternateErrorTextName())) {
        val value = jsonObject.get(deserializeRule.getAlternateErrorTextName())
        jsonObject.remove(deserializeRule.getAlternateErrorTextName())
        jsonObject.put("errorText", value)
    }
    if (jsonObject.has(deserializeRule.getAlternateErrorDetailName())) {
        val value = jsonObject.get(deserializeRule.getAlternateErrorDetailName())
        jsonObject.remove(deserializeRule.getAlternateErrorDetailName())
        jsonObject.put("errorDetail", value)
    }
    // Re-serialized compactly, so whitespace and key order may differ from the input.
    return jsonObject.toString()
}

/**
 * 대체 필드명으로 내려온 오류 값으로 NXPError 생성
 * 코드가 없거나 숫자가 아니면 0
 * */
fun convertCustomDeserializeFieldToNXPError(
    originalJson: String,
    deserializeRule: NXPCustomDeserializeField) : NXPError {
    val jsonObject = JSONObject(originalJson)
    // "12" or 12 gives 12; "E12", 12.5 or a missing field give 0, since toIntOrNull rejects them.
    val errorCode = jsonObject.takeIf { it.has(deserializeRule.getAlternateErrorCodeName()) }
        ?.get(deserializeRule.getAlternateErrorCodeName())
        ?.toString()
        ?.toIntOrNull() ?: 0
    // A missing text or detail field leaves null, which toString() turns into the string "null".
    val errorText = jsonObject.takeIf { it.has(deserializeRule.getAlternateErrorTextName()) }
        ?.get(deserializeRule.getAlternateErrorTextName())
        .toString()
    val errorDetail = jsonObject.takeIf { it.has(deserializeRule.getAlternateErrorDetailName()) }
        ?.get(deserializeRule.getAlternateErrorDetailName())
        .toString()
    return NXPError(errorCode, errorText, errorDetail)
}

/** Receiver form of [convertCustomDeserializeFieldIfNeeded]. */
@JvmName("convertCustomDeserializeFieldOf")
fun String.convertCustomDeserializeFieldIfNeeded(deserializeRule: NXPCustomDeserializeField): String =
    convertCustomDeserializeFieldIfNeeded(this, deserializeRule)

/** Receiver form of [convertCustomDeserializeFieldToNXPError]. */
@JvmName("convertCustomDeserializeFieldToNXPErrorOf")
fun String.convertCustomDeserializeFieldToNXPError(deserializeRule: NXPCustomDeserializeField): NXPError =
    convertCustomDeserializeFieldToNXPError(this, deserializeRule)
