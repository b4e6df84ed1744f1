package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.google.gson.annotations.SerializedName

/** Fields every store (stamp) server answer carries. */
open class NXPStampResponseBase : NXPResponse {
    @SerializedName("code") var code: Int = 0
    @SerializedName("message") var message: String? = null
}
