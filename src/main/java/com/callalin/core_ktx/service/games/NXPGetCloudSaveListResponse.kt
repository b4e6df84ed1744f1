package com.callalin.core_ktx.service.games

import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceResponseBase
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

/**
 * Metas of the user's save files.
 */
@ExcludeFromDocs
data class NXPGetCloudSaveListResponse(
    val result: ResultSet = ResultSet()
) : NXPInfaceResponseBase() {
    data class ResultSet(
        val metaList: List<NXPCloudSaveLisInfo> = listOf()
    )
}
