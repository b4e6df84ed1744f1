package com.callalin.core_ktx.core.networking.rpcs.obd.response

import com.callalin.core_ktx.core.utils.NXPJsonUtil
import org.json.JSONObject

/**
 * The game information of the OBD game-info server: where the resource files are
 * (setupFileUrl/manifestName), the build versions that need or offer an update, and the
 * game's execution info.
 */
data class NXPGetGameInformationResponse(
    val setupFileUrl: String = "",
    val manifestName: String = "",
    val freeSpaceRatio: Float? = null,
    val buildUpdateUrl: String = "",
    val mandatoryBuildVersion: String = "",
    val optionalBuildVersion: String = "",
    val executionInfo: String = "",
    val version: String = ""
)

fun NXPGetGameInformationResponse.toJsonObject(): JSONObject =
    JSONObject(NXPJsonUtil.toJsonString(this) ?: "{}")
