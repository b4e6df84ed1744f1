package com.callalin.core_ktx.service.games

import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceResponseBase
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.google.gson.annotations.SerializedName

/**
 * Meta of a save file that was stored or deleted.
 */
@ExcludeFromDocs
data class NXPPutCloudSaveResponse(
    val result: ResultSet = ResultSet()
) : NXPInfaceResponseBase() {
    data class ResultSet(
        val guid: String? = null,
        @SerializedName(value = "fileKey", alternate = ["file_key"]) val fileKey: String? = null,
        @SerializedName(value = "createdAt", alternate = ["created_at"]) val createdAt: String? = null,
        @SerializedName(value = "modifiedAt", alternate = ["modified_at"]) val modifiedAt: String? = null
    )
}
