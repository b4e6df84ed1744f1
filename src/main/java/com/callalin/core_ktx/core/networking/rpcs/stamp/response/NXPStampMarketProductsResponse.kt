package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

class NXPStampMarketProductsResponse : NXPStampResponseBase() {
    @SerializedName("products") var products: List<NXPStampProductInfoResponse> = emptyList()
}
