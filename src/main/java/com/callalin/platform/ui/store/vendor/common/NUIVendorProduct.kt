package com.callalin.platform.ui.store.vendor.common

/** A product as the market knows it. */
interface NUIVendorProduct {
    val productId: String
    val isValid: Boolean get() = true
}

typealias NUIProduct = NUIVendorProduct

/** A requested id the market does not know. */
class NUIVendorInvalidProduct(override val productId: String) : NUIVendorProduct {
    override val isValid: Boolean get() = false
}

/** A paid purchase: [purchaseToken] consumes it, [purchaseData] is what the store server verifies. */
interface NUIVendorPurchase {
    val productId: String
    val purchaseToken: String
    val purchaseData: String
}

/** A purchase the market still holds for the user (paid, not consumed). */
interface NUIVendorOwnedPurchase : NUIVendorPurchase
