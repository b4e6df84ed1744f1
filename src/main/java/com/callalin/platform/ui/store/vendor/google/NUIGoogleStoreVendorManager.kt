package com.callalin.platform.ui.store.vendor.google

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.model.NUIMarketType
import com.callalin.platform.ui.store.vendor.common.NUIVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendorInvalidProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorOwnedPurchase
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase
import com.callalin.platform.ui.store.vendor.google.client.GoogleStoreBillingClientHelper
import com.callalin.platform.ui.store.vendor.google.client.GoogleStorePurchaseResult

internal class NUIGoogleStoreProduct(val details: ProductDetails) : NUIVendorProduct {
    override val productId: String get() = details.productId
}

internal class NUIGoogleStorePurchase(val purchase: Purchase) : NUIVendorOwnedPurchase {
    override val productId: String get() = purchase.products[0]
    override val purchaseToken: String get() = purchase.purchaseToken
    override val purchaseData: String get() = purchase.originalJson
}

/** Google Play vendor, on GoogleStoreBillingClientHelper. */
internal class NUIGoogleStoreVendorManager : NUIVendor {
    private var helper: GoogleStoreBillingClientHelper? = null
    private val notInitializedError = NUIStoreErrors.vendorNotInitializedError("GoogleStoreBillingClientHelper is not ready. Try initialize().")
    private var outOfAppListener: (() -> Unit)? = null

    override val marketType: String = NUIMarketType.Google.rawValue
    override val name: String = "GooglePlayStore"
    override val countryCode: String get() = helper?.countryCode ?: ""
    override val internalInfo: String get() = mapOf("vendorIAPVersion" to "8.0.0").toString()
    override val isReadyVendor: Boolean get() = helper?.isReady ?: false
    override val isNotReadyVendor: Boolean get() = !isReadyVendor

    override suspend fun initialize(context: Context): Result<Unit> {
        if (isReadyVendor) return Result.success(Unit)
        helper?.destroy()
        val newHelper = GoogleStoreBillingClientHelper()
        helper = newHelper
        newHelper.setOutOfAppPurchasesCallback(object : GoogleStoreBillingClientHelper.OutOfAppPurchasesCallback {
            override fun onPurchaseUpdated(purchases: List<Purchase>) {
                outOfAppListener?.invoke()
            }
        })
        return newHelper.startServiceConnection(context)
    }

    override fun dispose() {
        helper?.destroy()
        helper = null
    }

    override fun setOutOfAppPurchasesListener(listener: () -> Unit) {
        outOfAppListener = listener
    }

    override suspend fun queryPurchases(): Result<List<NUIVendorOwnedPurchase>> {
        val client = helper?.takeIf { it.isReady } ?: return Result.failure(notInitializedError)
        return client.queryPurchases().map { list -> list.filterNot { it.isAcknowledged }.map { NUIGoogleStorePurchase(it) } }
    }

    override suspend fun checkPurchasableProduct(productId: String): Result<NUIVendorProduct> {
        val client = helper?.takeIf { it.isReady } ?: return Result.failure(notInitializedError)
        val details = client.queryProductDetails(listOf(productId)).getOrElse { return Result.failure(it) }
        val product = details.firstOrNull { it.productId == productId }
            ?: return Result.failure(NUIStoreErrors.vendorUnregisteredProductError())
        return Result.success(NUIGoogleStoreProduct(product))
    }

    override suspend fun requestProducts(productIds: List<String>): Result<List<NUIVendorProduct>> {
        val client = helper?.takeIf { it.isReady } ?: return Result.failure(notInitializedError)
        if (productIds.isEmpty()) return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError("productIds is empty."))
        val details = client.queryProductDetails(productIds).getOrElse { return Result.failure(it) }
        val known = details.map { NUIGoogleStoreProduct(it) }
        val unknown = productIds.filter { id -> details.none { it.productId == id } }.map { NUIVendorInvalidProduct(it) }
        return Result.success(known + unknown)
    }

    override suspend fun purchaseProduct(
        activity: Activity,
        productId: String,
        quantity: Int,
        payload: String?,
        encryptedUserId: String,
    ): Result<NUIVendorPurchase> {
        val client = helper?.takeIf { it.isReady } ?: return Result.failure(notInitializedError)
        val details = client.queryProductDetails(listOf(productId)).getOrElse { return Result.failure(it) }
            .firstOrNull { it.productId == productId } ?: return Result.failure(NUIStoreErrors.vendorUnregisteredProductError())
        NUIStoreLog.dd("[purchaseProduct] productId:$productId type:${details.productType == BillingClient.ProductType.SUBS}")
        return client.initiatePurchaseFlow(activity, details, encryptedUserId, payload).fold(
            onSuccess = { Result.success(NUIGoogleStorePurchase(it)) },
            onPending = { Result.failure(NUIStoreErrors.vendorPurchaseFailedError("The purchase is pending.", it.toString())) },
            onAlreadyOwned = { Result.success(NUIGoogleStorePurchase(it)) },
            onUnhandled = { Result.failure(NUIStoreErrors.vendorUnhandledError(it.toString())) },
            onNotAvailableSubscriptionOffer = { Result.failure(NUIStoreErrors.vendorUnhandledError("No subscription offer.")) },
            onFailure = { Result.failure(it) },
        )
    }

    override suspend fun consumePurchase(consumeToken: String): Result<Unit> {
        val client = helper?.takeIf { it.isReady } ?: return Result.failure(notInitializedError)
        if (consumeToken.isEmpty()) return Result.failure(NUIStoreErrors.vendorParameterInvalidError("consumeToken is empty."))
        return client.consume(consumeToken).map { }
    }

    override suspend fun acknowledgePurchase(purchaseToken: String): Result<Unit> =
        helper?.takeIf { it.isReady }?.acknowledgePurchase(purchaseToken) ?: Result.failure(notInitializedError)
}
