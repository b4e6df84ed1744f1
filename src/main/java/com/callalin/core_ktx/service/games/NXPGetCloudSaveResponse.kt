package com.callalin.core_ktx.service.games

import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceResponseBase
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.google.gson.annotations.SerializedName

/**
 * A save file with its content.
 */
@ExcludeFromDocs
data class NXPGetCloudSaveResponse(
    val result: ResultSet = ResultSet()
) : NXPInfaceResponseBase() {
    data class ResultSet(
        val guid: String? = null,
        @SerializedName(value = "fileKey", alternate = ["file_key"]) val fileKey: String? = null,
        val data: String? = null,
        @SerializedName(value = "createdAt", alternate = ["created_at"]) val createdAt: String? = null,
        @SerializedName(value = "modifiedAt", alternate = ["modified_at"]) val modifiedAt: String? = null
    )
}
