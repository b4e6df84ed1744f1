/*
 * Typed form of the coupon redeem reply.
 */
package com.callalin.core_ktx.core.networking.rpcs.coupon.response

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * detail and data stay raw JsonElement for callers to read, and sdk_res_code is the same field the
 * manager reads as the error code.
 */
data class NXPRedeemCouponResponse(
    val code : String,
    val message : String,
    @SerializedName("trace_id")
    val traceId : String,
    @SerializedName("request_id")
    val requestId : String,
    val detail : JsonElement,
    @SerializedName("svc_code")
    val svcCode : Int,
    @SerializedName("sdk_res_code")
    val sdkResCode : Long,
    val data : JsonElement
) : NXPCouponResponseBase()
