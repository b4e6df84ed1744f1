package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.JsonElement

/**
 * The stamp server's answer, as sent under "result".
 */
data class NXPStampMarketProductsResponse(
    val result: JsonElement? = null
) : NXPStampResponseBase()
