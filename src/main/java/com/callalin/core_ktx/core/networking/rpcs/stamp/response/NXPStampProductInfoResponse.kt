package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

/** One product of the game's catalogue on the store server. */
class NXPStampProductInfoResponse : NXPStampResponseBase() {
    @SerializedName("product_id") var productId: String = ""
    @SerializedName("product_type") var productType: String = ""
    @SerializedName("title") var title: String = ""
    @SerializedName("description") var description: String = ""
    @SerializedName("price") var price: String = ""
    @SerializedName("price_amount_micros") var priceAmountMicros: Long = 0
    @SerializedName("price_currency_code") var priceCurrencyCode: String = ""
    /** ISO-8601 period of a subscription, e.g. "P1M"; empty for other products. */
    @SerializedName("subscription_period") var subscriptionPeriod: String = ""
    /** ISO-8601 period of a free trial, e.g. "P7D"; empty when there is none. */
    @SerializedName("free_trial_period") var freeTrialPeriod: String = ""
    @SerializedName("purchasable") var purchasable: Boolean = false
}
