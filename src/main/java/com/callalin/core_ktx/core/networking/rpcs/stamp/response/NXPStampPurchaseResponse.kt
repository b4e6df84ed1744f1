package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampStatus
import com.google.gson.annotations.SerializedName

class NXPStampPurchaseResponse : NXPStampResponseBase() {
    @SerializedName("stamp_id") var stampId: String = ""
    @SerializedName("stamp_token") var stampToken: String = ""
    @SerializedName("stamp_payload") var stampPayload: String = ""
    @SerializedName("product_id") var productId: String = ""
    @SerializedName("quantity") var quantity: Int = 1
    @SerializedName("status") var status: NXPStampStatus? = null
}
