package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

class NXPStampRestoreResponse : NXPStampResponseBase() {
    @SerializedName("stamps") var stamps: List<NXPStampStatusResponse> = emptyList()
}
