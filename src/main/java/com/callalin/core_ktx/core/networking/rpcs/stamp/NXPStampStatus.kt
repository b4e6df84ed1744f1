package com.callalin.core_ktx.core.networking.rpcs.stamp

import com.google.gson.annotations.SerializedName

/** Status of a stamp on the store server. */
enum class NXPStampStatus {
    @SerializedName("issued") Issued,
    @SerializedName("purchased") Purchased,
    @SerializedName("finished") Finished,
    @SerializedName("refund") Refund,
    @SerializedName("failed") Failed,
}
