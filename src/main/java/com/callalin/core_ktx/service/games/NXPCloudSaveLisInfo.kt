package com.callalin.core_ktx.service.games

import com.google.gson.annotations.SerializedName
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

/**
 * 클라우드 저장파일 메타정보 서버 응답
 */
@ExcludeFromDocs
data class NXPCloudSaveLisInfo(
    val guid : String? = null,
    @SerializedName(value = "fileKey", alternate = ["file_key"]) val fileKey : String? = null,
    @SerializedName(value = "createdAt", alternate = ["created_at"]) val createdAt : String? = null,
    @SerializedName(value = "modifiedAt", alternate = ["modified_at"]) val modifiedAt : String? = null
)
