package com.callalin.core_ktx.core.networking.rpcs.inface.gtable.response

import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceResponseBase

/**
 * Gtable 에 담겨 있는 정보를 포함하고 있는 모델
 * @property eve_gameinfo_id Eve Gameinfo ID 값
 */
data class NXPGtableResponse(
    val eve_gameinfo_id: String? = "",
) : NXPInfaceResponseBase()
