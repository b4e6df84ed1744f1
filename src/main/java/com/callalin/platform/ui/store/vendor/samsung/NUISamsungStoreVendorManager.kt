/*
 * Adapts a Samsung IAP helper to the NUIVendor and NUITestSupportVendor interfaces. initialize
 * creates and stores one helper and returns the result of its service connection. Every other
 * operation first asks that helper whether it is ready, checks its own arguments, delegates, and
 * wraps the helper's results in Samsung product, purchase or owned-purchase types. Helper failures
 * are passed through unchanged by getOrElse early returns. initialize must therefore succeed
 * before any other call, or that call fails with the shared not-initialized error.
 */
package com.callalin.platform.ui.store.vendor.samsung

import android.app.Activity
import android.content.Context
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.model.NUIMarketType
import com.callalin.platform.ui.store.vendor.common.NUITestSupportVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendorInvalidProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorOwnedPurchase
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase
import com.callalin.platform.ui.store.vendor.samsung.client.SamsungStoreIAPHelper
import com.samsung.android.sdk.iap.lib.constants.HelperConstants.HELPER_VERSION

/**
 * Vendor Manager implementation for Samsung Galaxy Store.
 *
 * This class provides the actual implementation of Samsung Galaxy Store IAP operations
 * including initialization, purchasing, querying, and vendor-specific features.
 * It implements both NUIVendor and NUITestSupportVendor interfaces.
 *
 */
internal class NUISamsungStoreVendorManager : NUIVendor, NUITestSupportVendor {
    /**
     * The same reason text feeds both the error object and the test-support log lines.
     */
    private val notInitializedFailureReason = "SamsungStoreIAPHelper is not ready. Try initialize()."
    /**
     * Built once per manager, so every not-ready failure returns this same error instance.
     */
    private val notInitializedError = NUIStoreErrors.vendorNotInitializedError(notInitializedFailureReason)

    /**
     * Null until initialize runs, and the only state the operations share. Readiness of the whole
     * manager comes from this helper.
     */
    private var iapClientHelper: SamsungStoreIAPHelper? = null

    // #region Vendor Interface
    override val marketType: String
        get() = NUIMarketType.Samsung.rawValue

    override val name: String
        get() = "Samsung(Galaxy)Store"

    /**
     * False while no helper exists; otherwise it is whatever the helper's isReady reports.
     */
    override val isReadyVendor: Boolean
        get() = (iapClientHelper?.isReady() ?: false)
    override val isNotReadyVendor: Boolean
        get() = !isReadyVendor

    override val countryCode: String
        get() = ""

    /**
     * The result is a map's toString with a single vendorIAPVersion key, in the form
     * {vendorIAPVersion=...}.
     */
    override val internalInfo: String
        get() {
            return mapOf(
                "vendorIAPVersion" to HELPER_VERSION
            ).toString()
        }

    override suspend fun initialize(context: Context): Result<Unit> {
        // Returning early when ready keeps a working helper from being replaced. A stored helper
        // that is not ready is overwritten by a new one.
        if (isReadyVendor) {
            return Result.success(Unit)
        }

        NUIStoreLog.dd("samsung-store iap sdk version: [${HELPER_VERSION}]")

        NUIStoreLog.dd("[initialize] Process initialize, context:$context")

        val helper = SamsungStoreIAPHelper()
        // The helper is stored before connecting, so it stays in the field even if the connection
        // fails, and later readiness checks ask it.
        iapClientHelper = helper

        return helper.startServiceConnection(context)
    }

    override suspend fun checkPurchasableProduct(productId: String): Result<NUIVendorProduct> {
        NUIStoreLog.dd("[checkPurchasableProduct] productId:$productId")

        if (isNotReadyVendor) {
            return Result.failure(notInitializedError)
        }

        // The trim makes a blank id such as "  " fail here. The untrimmed id is what gets sent and
        // matched later.
        if (productId.trim().isEmpty()) {
            val errorMsg = "In checkPurchasableProduct, productId parameter is invalid. productId:$productId"
            NUIStoreLog.e(Store.VENDOR, errorMsg)
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError(errorMsg))
        }

        val helper = iapClientHelper!!

        // A single id is passed in the same string form that requestProducts uses for its
        // comma-joined list.
        val productResult = helper.getProductsDetailsAsync(productId)
        val products = productResult.getOrElse { return Result.failure(it) }

        NUIStoreLog.dd("In checkPurchasableProduct, Finished queryProductDetails.")

        // Only an exact itemId match counts. If none matches, the call fails as unregistered
        // rather than succeeding empty.
        val product = products.firstOrNull { (it.itemId == productId) }
            ?: return Result.failure(NUIStoreErrors.vendorUnregisteredProductError())

        return Result.success(NUISamsungStoreProduct(product))
    }

    override suspend fun requestProducts(productIds: List<String>): Result<List<NUIVendorProduct>> {
        NUIStoreLog.dd("[requestProducts] productIds:$productIds")

        if (isNotReadyVendor) {
            return Result.failure(notInitializedError)
        }

        // An empty list is rejected, but duplicate ids are not.
        if (productIds.isEmpty()) {
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError("productIds is empty."))
        }

        val helper = iapClientHelper!!
        // For example, ["a","b"] is sent as "a,b".
        val productIdsStr = productIds.joinToString(",")

        val productResult = helper.getProductsDetailsAsync(productIdsStr)
        val productResults = productResult.getOrElse { return Result.failure(it) }

        NUIStoreLog.dd("In requestProducts, Finished getProductsDetails(count:${productIds.size}). ProductDetails result list count:${productResults.size}")

        // Each returned item removes every matching id from unknownIds. For request [a,b,b,c] with
        // a and c returned, knownResults holds A and C in helper order and unknownIds holds [b,b].
        // The result is A, C, then two invalid b entries in request order. Returned items that
        // were not requested are still kept.
        val unknownIds = productIds.toMutableList()
        val knownResults = mutableListOf<NUIVendorProduct>()

        productResults.forEach {
            unknownIds.removeAll { id -> id == it.itemId }
            knownResults.add(NUISamsungStoreProduct(it))
        }
        val unknownResults = unknownIds.map {
            NUIVendorInvalidProduct(it)
        }

        val results = knownResults + unknownResults

        return Result.success(results)
    }

    override suspend fun purchaseProduct(
        activity: Activity,
        productId: String,
        quantity: Int,
        payload: String?,
        encryptedUserId: String
    ): Result<NUIVendorPurchase> {
        NUIStoreLog.dd("[purchaseProduct] productId:$productId quantity:$quantity payload:$payload activity:$activity")

        if (isNotReadyVendor) {
            return Result.failure(notInitializedError)
        }

        if (productId.trim().isEmpty()) {
            val errorMsg = "In purchaseProduct, productId parameter is invalid. productId:$productId"
            NUIStoreLog.e(Store.VENDOR, errorMsg)
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError(errorMsg))
        }

        val helper = iapClientHelper!!

        // A null payload is sent as an empty string. quantity is only logged, never passed on.
        val purchaseResult = helper.startPaymentFlow(productId, encryptedUserId, payload ?: "")
        val purchase = purchaseResult.getOrElse { return Result.failure(it) }

        NUIStoreLog.dd("In purchaseProduct, onPayment(Vendor Purchase) successful.")

        return Result.success(NUISamsungStorePurchase(purchase))
    }

    override suspend fun queryPurchases(): Result<List<NUIVendorOwnedPurchase>> {
        NUIStoreLog.dd("[queryPurchases]")

        if (isNotReadyVendor) {
            return Result.failure(notInitializedError)
        }

        val helper = iapClientHelper!!

        val queryResult = helper.queryPurchases()
        val purchases = queryResult.getOrElse { return Result.failure(it) }

        NUIStoreLog.dd("In queryPurchases, Query purchases was successful.")

        // Each owned purchase is wrapped one-to-one, and an empty list succeeds as an empty list.
        return Result.success(purchases.map { NUISamsungStoreOwnedPurchase(it) })
    }

    override suspend fun consumePurchase(consumeToken: String): Result<Unit> {
        NUIStoreLog.dd("[consumePurchase] consumeToken:$consumeToken")

        if (isNotReadyVendor) {
            return Result.failure(notInitializedError)
        }

        // Unlike product ids this token is not trimmed, so a whitespace-only token reaches the
        // helper.
        if (consumeToken.isEmpty()) {
            val errorMsg = "In consumePurchase, consumeToken parameter is invalid."
            NUIStoreLog.e(Store.VENDOR, errorMsg)
            return Result.failure(NUIStoreErrors.vendorParameterInvalidError(errorMsg))
        }

        val helper = iapClientHelper!!

        val consumeResult = helper.consume(consumeToken)
        // The success value is discarded; only a failure changes the outcome.
        consumeResult.getOrElse { return Result.failure(it) }

        NUIStoreLog.dd("In consumePurchase, Finished consume.")

        return Result.success(Unit)
    }

    override fun dispose() {
        NUIStoreLog.dd("[dispose] NUISamsungStoreVendorManager")

        // destroy is called, but the field is not cleared. Later readiness therefore still depends
        // on this helper's isReady.
        iapClientHelper?.let {
            it.destroy()
        }
    }

    // #endregion

    // #region NUITestSupportVendor Interface

    override suspend fun simulateOutOfAppPayment(
        activity: Activity,
        productId: String,
        isPromotion: Boolean
    ): Boolean {
        // Both branches return false; the readiness check only adds an error log.
        NUIStoreLog.dd("[TestSupport] call simulateOutOfAppPayment().")

        if (isNotReadyVendor) {
            NUIStoreLog.e(Store.VENDOR, "[TestSupport] In simulateOutOfAppPayment, Failed simulateOutOfAppPayment. $notInitializedFailureReason")
            return false
        }

        // simulateOutOfAppPayment() is not supported.
        return false
    }

    override suspend fun clearTransactions() {
        NUIStoreLog.dd("[TestSupport] call clearTransactions().")

        // Best effort with no result: a not-ready vendor or a failed query just returns, and
        // getOrNull drops the query's error.
        if (isNotReadyVendor) {
            NUIStoreLog.e(Store.VENDOR, "[TestSupport] In clearTransactions, Failed clearTransactions. $notInitializedFailureReason")
            return
        }

        val helper = iapClientHelper!!
        val responses = helper.queryPurchases().getOrNull()
            ?: return

        NUIStoreLog.dd("[TestSupport] In clearTransactions, Consuming ${responses.size} order.")

        // Consumes run one after another by purchaseId. A failed consume is skipped silently and
        // does not stop the rest; only successes are logged.
        responses.forEach { purchase ->
            val consumeResult = helper.consume(purchase.purchaseId)
            consumeResult.onSuccess {
                NUIStoreLog.dd("[TestSupport] In clearTransactions, Consumed. purchase: $purchase")
            }
        }
    }

    // #endregion
}
