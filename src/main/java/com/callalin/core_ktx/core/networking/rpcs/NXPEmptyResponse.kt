package com.callalin.core_ktx.core.networking.rpcs

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * 비어있는 JSON 응답을 나타냅니다.
 */
class NXPEmptyResponse : NXPResponse
