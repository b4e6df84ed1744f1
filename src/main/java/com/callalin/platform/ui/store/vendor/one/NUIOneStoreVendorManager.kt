/*
 * Connects the app's NUIVendor store interface to a One market purchase client helper, and adds
 * test-support hooks. initialize builds the helper from a stored license key and starts its
 * service connection. Every other operation first checks isReadyVendor and, if the vendor is not
 * ready, returns the shared not-initialized failure. Helper Result values are passed through:
 * getOrElse turns a failure into an early return, and vendor data is wrapped in NUIOneStoreProduct
 * or NUIOneStorePurchase. Purchases are paired with store info fetched just before, so
 * queryPurchases and purchaseProduct each make two helper calls.
 */
package com.callalin.platform.ui.store.vendor.one

import android.app.Activity
import android.content.Context
import com.gaa.sdk.base.Logger
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.store.NXPStorePreference
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.model.NUIMarketType
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.common.NUITestSupportVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendorInvalidProduct
import com.callalin.platform.ui.store.vendor.one.client.OneStorePurchaseClientHelper

internal class NUIOneStoreVendorManager : NUIVendor, NUITestSupportVendor {
    override val marketType: String = NUIMarketType.One.rawValue
    override val name: String = "OneStore"

    /**
     * Returns an empty string on every read; no country is taken from the vendor.
     */
    override val countryCode: String
        get() = ""

    /**
     * Builds a one-entry map and returns its Kotlin toString form, which is
     * {vendorIAPVersion=21.04.00}.
     */
    override val internalInfo: String
        get() = mapOf("vendorIAPVersion" to "21.04.00").toString()

    // Assigned in initialize(); reading it before that throws, so check isInitialized first.
    private lateinit var purchaseClientHelper: OneStorePurchaseClientHelper

    private val notInitializedFailureReason = "OneStorePurchaseClientHelper is not ready. Try initialize()."
    /**
     * Built once at construction, so every readiness-check failure below returns this same error
     * instance.
     */
    private val notInitializedError =
        NUIStoreErrors.vendorNotInitializedError(notInitializedFailureReason)

    override val isReadyVendor: Boolean
        get() {
            // Checking isInitialized first makes the property report false before initialize() has
            // assigned the helper, instead of throwing.
            if (::purchaseClientHelper.isInitialized) {
                return purchaseClientHelper.isReady
            }
            return false
        }

    override val isNotReadyVendor: Boolean
        get() = !isReadyVendor

    override suspend fun initialize(context: Context): Result<Unit> {
        // A connected helper makes initialize a no-op success, so repeated calls do not reconnect.
        if (isReadyVendor) {
            return Result.success(Unit)
        } else if (::purchaseClientHelper.isInitialized) {
            // 1: connecting, 0 and 3: disconnected or closed
            val currentState = purchaseClientHelper.connectionState
            // The existing helper is kept while its connection is in progress, and the caller gets
            // an in-progress failure.
            if (currentState == 1) {
                NUIStoreLog.dd("In initialize, Failed to PurchaseClient setup Connecting.")
                return Result.failure(NUIStoreErrors.vendorAnotherInProgressError())
            } else if (currentState == 0 || currentState == 3) {
                NUIStoreLog.dd("In initialize, Failed to BillingClient setup Close or Disconnected(.$currentState)")
                dispose()
            }
        }
        NUIStoreLog.dd("one-store iap sdk version: [21.04.00]")
        NUIStoreLog.dd("[initialize] Process initialize, context:$context")
        Logger.setLogLevel(2)
        val oneStoreLicenseKey = NXPStorePreference.licenseKeyForOneStore
        // An empty key fails before a helper is constructed, so an earlier helper, if any, stays
        // assigned.
        if (oneStoreLicenseKey.isEmpty()) {
            NUIStoreLog.e(Store.VENDOR, "Unknown licenseKey. licenseKey is empty.")
            return Result.failure(NUIStoreErrors.storeInitializeFailError("Unknown licenseKey."))
        }

        // The new helper replaces any previous one. The connection result becomes initialize's
        // result, and later readiness depends on that connection.
        purchaseClientHelper = OneStorePurchaseClientHelper(oneStoreLicenseKey)
        return purchaseClientHelper.startServiceConnection(context)

    }

    override fun dispose() {
        NUIStoreLog.dd("[dispose] NUIOneStoreVendorManager")
        if (::purchaseClientHelper.isInitialized) {
            // Only destroys the helper. The field stays assigned, so isReadyVendor afterwards
            // reflects the destroyed helper's isReady.
            purchaseClientHelper.destroy()
        }
    }

    override suspend fun queryPurchases(): Result<List<NUIOneStorePurchase>> {
        NUIStoreLog.dd("[queryPurchases]")
        if (isNotReadyVendor) return Result.failure(notInitializedError)
        // Store info is fetched first; if it fails, purchases are never queried.
        val storeInfoResult = purchaseClientHelper.getStoreInfo()
        // A failed Result without an exception falls back to a generic unhandled error.
        val storeInfo = storeInfoResult.getOrNull()
            ?: return Result.failure(
                storeInfoResult.exceptionOrNull()
                    ?: NUIStoreErrors.vendorUnhandledError("Unexpected one store information failure results.")
            )
        // Returning inside getOrElse exits queryPurchases itself, because the lambda is inline.
        // Each purchase is wrapped with the same storeInfo.
        return purchaseClientHelper.queryPurchases().getOrElse { return Result.failure(it) }
            .also {
                NUIStoreLog.dd("In queryPurchases, Query purchases was successful.")
            }
            .map { NUIOneStorePurchase(it, storeInfo) }
            .let { Result.success(it) }
    }

    override suspend fun checkPurchasableProduct(productId: String): Result<NUIOneStoreProduct> {
        NUIStoreLog.dd("[checkPurchasableProduct] productId:$productId")
        if (isNotReadyVendor) return Result.failure(notInitializedError)

        // Trimming rejects whitespace-only ids such as "  ", but the untrimmed id is what gets
        // queried.
        if (productId.trim().isEmpty()) {
            val message = "In checkPurchasableProduct, productId parameter is invalid. productId:$productId"
            NUIStoreLog.e(Store.VENDOR, message)
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError(message))
        }

        val productDetailsList = purchaseClientHelper.queryProductDetails(listOf(productId))
            .getOrElse { return Result.failure(it) }
        NUIStoreLog.dd("In checkPurchasableProduct, Finished queryProductDetails.")
        // Matching uses exact equality, so a padded id gives an unregistered-product error even
        // when the vendor returns details.
        val productDetail = productDetailsList.firstOrNull { it.productId == productId }
            ?: return Result.failure(NUIStoreErrors.vendorUnregisteredProductError())
        return Result.success(NUIOneStoreProduct(productDetail))
    }

    override suspend fun requestProducts(productIds: List<String>): Result<List<NUIVendorProduct>> {
        NUIStoreLog.dd("[requestProducts] productIds:$productIds")
        if (isNotReadyVendor) return Result.failure(notInitializedError)
        // An empty request is rejected without calling the vendor.
        if (productIds.isEmpty()) {
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError("productIds is empty."))
        }

        return purchaseClientHelper.queryProductDetails(productIds)
            .getOrElse { return Result.failure(it) }
            .also {
                NUIStoreLog.dd("In requestProducts, Finished queryProductDetailsAsync(count:${productIds.size}). ProductDetails result list count:${it.size}")
            }
            .run {
                // The vendor API leaves products it cannot find out of the returned list,
                // so the requested ids that are missing are reported as invalid products.
                val queryProductDetailsIds = productIds.toMutableList()
                // For example, a request of ["a","b","a"] with details returned only for "a"
                // yields [product a, invalid b]. removeAll drops every copy of a found id, so
                // duplicates are not reported as invalid.
                val productDetails = map { productDetails ->
                    queryProductDetailsIds.removeAll { it == productDetails.productId }
                    NUIOneStoreProduct(productDetails)
                }
                val notFoundProducts = queryProductDetailsIds.map { NUIVendorInvalidProduct(it) }
                // Found products come first, in vendor order, followed by invalid ones in request
                // order.
                return Result.success(productDetails + notFoundProducts)
            }
    }

    override suspend fun purchaseProduct(
        activity: Activity,
        productId: String,
        quantity: Int,
        payload: String?,
        encryptedUserId: String,
    ): Result<NUIOneStorePurchase> {
        NUIStoreLog.dd("[purchaseProduct] productId:$productId quantity:$quantity payload:$payload activity:$activity")
        if (isNotReadyVendor) return Result.failure(notInitializedError)

        if (productId.trim().isEmpty()) {
            val message = "In purchaseProduct, productId parameter is invalid. productId:$productId"
            NUIStoreLog.e(Store.VENDOR, message)
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError(message))
        }

        // Fetching store info before launching the flow means a store-info failure stops the
        // purchase screen from opening.
        val storeInfoResult = purchaseClientHelper.getStoreInfo()
        val storeInfo = storeInfoResult.getOrNull()
            ?: return Result.failure(
                storeInfoResult.exceptionOrNull()
                    ?: NUIStoreErrors.vendorUnhandledError("Unexpected one store information failure results.")
            )

        // Quantity and payload are passed on unchecked; payload may be null.
        val purchase = purchaseClientHelper.launchPurchaseFlow(
            activity,
            productId,
            quantity,
            payload,
            encryptedUserId
        ).getOrElse { return Result.failure(it) }

        NUIStoreLog.dd("In purchaseProduct, PurchasesUpdated(Vendor Purchase) successful.")
        return Result.success(NUIOneStorePurchase(purchase, storeInfo))
    }

    override suspend fun consumePurchase(consumeToken: String): Result<Unit> {
        NUIStoreLog.dd("[consumePurchase] consumeToken:$consumeToken")
        if (isNotReadyVendor) return Result.failure(notInitializedError)
        if (consumeToken.isEmpty()) {
            NUIStoreLog.e(Store.VENDOR, "In consumePurchase, consumeToken parameter is invalid.")
            return Result.failure(NUIStoreErrors.vendorParameterInvalidError("In consumePurchase, consumeToken parameter is invalid."))
        }

        // Owned purchases are queried again because consume takes a purchase object, not a token.
        val queryPurchasesResult = purchaseClientHelper.queryPurchases()
        // A failed query and a missing token both become item-not-owned errors. The exception
        // cause is present only when the query itself failed.
        return (queryPurchasesResult.getOrNull()?.firstOrNull {
            it.purchaseToken == consumeToken
        } ?: return Result.failure(
            NUIStoreErrors.vendorItemNotOwnedError("Failed queryPurchases()", queryPurchasesResult.exceptionOrNull())
        ))
            .let { purchaseClientHelper.consume(it).getOrElse { return Result.failure(it) } }
            .also {
                // The consume result value is discarded; success is reported as Unit.
                NUIStoreLog.dd("In consumePurchase, Finished consume.")
            }.let { Result.success(Unit) }
    }

    // NUITestSupportVendor Interface implementation
    override suspend fun clearTransactions() {
        NUIStoreLog.dd("[TestSupport] call clearTransactions().")
        // No error reaches the caller; the not-ready case is only logged.
        if (isNotReadyVendor) return NUIStoreLog.e(Store.VENDOR, "[TestSupport] In clearTransactions, Failed clearTransactions. $notInitializedFailureReason")
        purchaseClientHelper.queryPurchases()
            .getOrElse { return }// Failure : consume 시킬 필요 없음, Success : 결과 list 사용
            .also {
                NUIStoreLog.dd("[TestSupport] In clearTransactions, Consuming ${it.size} order.")
            }.forEach { purchase ->
                purchaseClientHelper.consume(purchase).onSuccess {
                    NUIStoreLog.dd("[TestSupport] In clearTransactions, Consumed. purchase: $purchase")
                }
            }
    }

    override suspend fun simulateOutOfAppPayment(activity: Activity, productId: String, isPromotion: Boolean): Boolean {
        NUIStoreLog.dd("[TestSupport] call simulateOutOfAppPayment().")
        // A not-ready vendor is logged as an error before false is returned.
        if (isNotReadyVendor) {
            NUIStoreLog.e(Store.VENDOR, "[TestSupport] In simulateOutOfAppPayment, Failed simulateOutOfAppPayment. $notInitializedFailureReason")
            return false
        }
        return false
    }

}
