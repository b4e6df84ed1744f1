package kr.co.callalin.npaccount.auth.result.model

data class NXToyBillingPeriod(val numberOfPeriods: Int, val unit: String)

data class NXToyBillingPrice(val localizedPrice: String, val priceAmountMicros: Long, val priceCurrencyCode: String)

data class NXToyBillingDiscount(val period: NXToyBillingPeriod, val cycles: Int, val price: NXToyBillingPrice?)

class NXToyBillingSubscriptionIntroductory {
    var payAsYouGo: NXToyBillingDiscount? = null
    var payUpFront: NXToyBillingDiscount? = null
    var freeTrial: NXToyBillingDiscount? = null

    override fun toString() = "NXToyBillingSubscriptionIntroductory(payAsYouGo=$payAsYouGo, payUpFront=$payUpFront, freeTrial=$freeTrial)"
}

/** A product as the host reads it; [valid] is 1 when the market and the store server both know it. */
class NXToyBillingProduct {
    var type: String = ""
    var valid: Int = 0
    var productId: String = ""
    var localizedTitle: String = ""
    var localizedDescription: String = ""
    var localizedPrice: String = ""
    var priceAmountMicros: Long = 0
    var priceCurrencyCode: String = ""
    var subscriptionPeriod: NXToyBillingPeriod? = null
    var subscriptionIntroductory: NXToyBillingSubscriptionIntroductory? = null

    override fun toString() =
        "NXToyBillingProduct(type=$type, valid=$valid, productId=$productId, localizedTitle=$localizedTitle, localizedPrice=$localizedPrice, " +
            "priceAmountMicros=$priceAmountMicros, priceCurrencyCode=$priceCurrencyCode, subscriptionPeriod=$subscriptionPeriod, subscriptionIntroductory=$subscriptionIntroductory)"
}

class NXToyBillingStoreItem {
    var isPurchasable: Boolean = false
    var itemCode: String = ""

    override fun toString() = "NXToyBillingStoreItem(isPurchasable=$isPurchasable, itemCode=$itemCode)"
}
