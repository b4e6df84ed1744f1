package com.callalin.platform.ui.store.vendor.common

import android.app.Activity
import android.content.Context

/** One market's billing client, as the store drives it. */
internal interface NUIVendor {
    val marketType: String
    val name: String
    val countryCode: String
    val internalInfo: String
    val isReadyVendor: Boolean
    val isNotReadyVendor: Boolean

    suspend fun initialize(context: Context): Result<Unit>

    fun dispose()

    /** Purchases that are paid and not yet consumed or acknowledged. */
    suspend fun queryPurchases(): Result<List<NUIVendorOwnedPurchase>>

    suspend fun checkPurchasableProduct(productId: String): Result<NUIVendorProduct>

    /** One entry per requested id; ids the market does not know come back as [NUIVendorInvalidProduct]. */
    suspend fun requestProducts(productIds: List<String>): Result<List<NUIVendorProduct>>

    suspend fun purchaseProduct(
        activity: Activity,
        productId: String,
        quantity: Int,
        payload: String?,
        encryptedUserId: String,
    ): Result<NUIVendorPurchase>

    suspend fun consumePurchase(consumeToken: String): Result<Unit>

    /** Keeps a paid subscription at the market; markets with no acknowledgement consume it. */
    suspend fun acknowledgePurchase(purchaseToken: String): Result<Unit> = consumePurchase(purchaseToken)

    /** Purchases made outside the app call [listener]; markets that tell none of them ignore it. */
    fun setOutOfAppPurchasesListener(listener: () -> Unit) {}
}

internal interface NUITestSupportVendor {
    suspend fun clearTransactions()

    suspend fun simulateOutOfAppPayment(activity: Activity, productId: String, isPromotion: Boolean): Boolean
}
