/*
 * Turns the Samsung IAP SDK's callback-based IapHelper into suspend functions that return a Kotlin
 * Result. startServiceConnection must run first: it stores the IapHelper instance and sets
 * production mode. Until then, consume, getProductsDetailsAsync, queryPurchases and
 * startPaymentFlow return notInitializedError at once, and destroy sends them back to that state.
 * Each of those four suspends on suspendCancellableCoroutine and resumes once from the SDK
 * listener. A nonzero ErrorVo code becomes a failure through SamsungStoreErrorConverter, and
 * otherwise the listener's data is checked and returned. queryPurchases passes owned items through
 * handlePurchase, so only consumables reach the caller.
 */
package com.callalin.platform.ui.store.vendor.samsung.client

import android.content.Context
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.samsung.android.sdk.iap.lib.constants.HelperDefine
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo
import com.samsung.android.sdk.iap.lib.vo.ErrorVo
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * An instance holds at most one IapHelper reference at a time, and that reference is the only
 * mutable state shared by its methods.
 */
class SamsungStoreIAPHelper {
    /**
     * Null until startServiceConnection assigns it and again after destroy; isReady reads this
     * field and nothing else.
     */
    private var iapHelper: IapHelper? = null

    /**
     * Passed as the product type to getOwnedList and also inserted into log messages.
     */
    private val productType = "item"
    /**
     * Applied to the IapHelper in startServiceConnection, right after the instance is obtained.
     */
    private val IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION

    /**
     * Built once per helper and returned as the failure by every store operation while iapHelper
     * is null.
     */
    private val notInitializedError: NUIStoreError = NUIStoreErrors.vendorNotInitializedError("IAPHelper is not ready. Try startServiceConnection().")

    init {
        NUIStoreLog.dd("Create SamsungStore IAP Helper.")
    }

    /**
     * Logs the owned product and returns that same object only when isConsumable is exactly true;
     * any other value gives null, which makes queryPurchases drop the item.
     */
    private fun handlePurchase(purchase: OwnedProductVo): OwnedProductVo? {
        NUIStoreLog.d(
            tag = Store.VENDOR,
            message = "Got a verified.",
            parameters = mapOf(
                NUIStoreLog.StoreFeatureKey.StoreVendorTransaction to "${purchase}",
            )
        )

        // Only consumable purchases are returned.
        if (purchase.isConsumable == true) {
            return purchase

        } else {
            return null
        }
    }

    /**
     * Hands purchaseId unchanged to consumePurchasedItems. A nonzero code gives a converted
     * failure, an empty consume list gives a not-owned failure, and otherwise the result is
     * success.
     */
    suspend fun consume(purchaseId: String): Result<Unit> {
        if (!isReady()) {
            return Result.failure(notInitializedError)
        }
        return suspendCancellableCoroutine { continuation ->
            iapHelper!!.consumePurchasedItems(purchaseId, object : OnConsumePurchasedItemsListener {
                override fun onConsumePurchasedItems(_errorVo: ErrorVo, _consumeList: ArrayList<ConsumeVo>) {
                    // Code 0 is the only value treated as success; every other code, positive or
                    // negative, takes this branch.
                    if (_errorVo.errorCode != 0) {
                        // Handle error.
                        NUIStoreLog.e(
                            tag = Store.VENDOR,
                            message = "Consume async got an error.",
                            parameters = mapOf(
                                NUIStoreLog.StoreFeatureKey.StoreError to _errorVo.dump(),
                            )
                        )

                        continuation.resume(
                            Result.failure(
                                SamsungStoreErrorConverter.convertCode(_errorVo)
                            )
                        )
                        // Each return after a resume keeps the continuation from being resumed a
                        // second time, which would throw IllegalStateException.
                        return
                    }
                    // A successful call that consumed nothing is reported as the item not being
                    // owned rather than as success.
                    if (_consumeList.isEmpty()) {
                        NUIStoreLog.e(Store.VENDOR, "In consume, purchase object not exist. Already consumed.")
                        continuation.resume(
                            Result.failure(NUIStoreErrors.vendorItemNotOwnedError("_consumeList is null or empty"))
                        )
                        return
                    }

                    NUIStoreLog.dd("Consume async successful.")
                    continuation.resume(
                        Result.success(Unit)
                    )
                }
            })
        }
    }

    /**
     * Only drops the reference, so later operations fail with notInitializedError until
     * startServiceConnection runs again.
     */
    fun destroy() {
        NUIStoreLog.dd("Destroying the IAP Client.")
        iapHelper = null
    }

    /**
     * productIds goes to the SDK as one string. The returned list is then narrowed with a
     * substring test: with productIds "gem_5,gem_50", items "gem_5" and "gem" both pass while
     * "gold" is dropped.
     */
    suspend fun getProductsDetailsAsync(productIds: String): Result<List<ProductVo>> {
        if (!isReady()) {
            return Result.failure(notInitializedError)
        }

        return suspendCancellableCoroutine { continuation ->
            iapHelper!!.getProductsDetails(productIds, object : OnGetProductsDetailsListener {
                override fun onGetProducts(_errorVo: ErrorVo, _productList: ArrayList<ProductVo>) {
                    if (_errorVo.errorCode != 0) {
                        NUIStoreLog.e(
                            tag = Store.VENDOR,
                            message = "Get ProductDetails Response($productType) - Got an error",
                            parameters = mapOf(
                                NUIStoreLog.StoreFeatureKey.StoreError to _errorVo.dump(),
                            )
                        )
                        // Handle error.
                        continuation.resume(
                            Result.failure(SamsungStoreErrorConverter.convertCode(_errorVo))
                        )
                        return
                    }

                    // Dumps every product the SDK returned, before the substring filter below is
                    // applied.
                    NUIStoreLog.dd("Response from Get ProductDetails($productType). " + "productList: " + _productList.map { "ProductVo(${it.dump()})" })
                    continuation.resume(
                        Result.success(
                            _productList.filter { it.itemId in productIds }
                        )
                    )
                }
            })
        }
    }

    /**
     * True as soon as an IapHelper instance is held; it does not query the store or its
     * connection.
     */
    fun isReady() = iapHelper != null

    /**
     * Requests owned products of type "item" and returns only those that handlePurchase accepts,
     * keeping the SDK's order.
     */
    suspend fun queryPurchases(): Result<List<OwnedProductVo>> {
        if (!isReady()) {
            return Result.failure(notInitializedError)
        }

        return suspendCancellableCoroutine { continuation ->
            iapHelper!!.getOwnedList(productType, object : OnGetOwnedListListener {
                override fun onGetOwnedProducts(_errorVo: ErrorVo, _ownedList: ArrayList<OwnedProductVo>) {
                    if (_errorVo.errorCode != 0) {
                        NUIStoreLog.e(
                            tag = Store.VENDOR,
                            message = "Querying purchases($productType) got an error.",
                            parameters = mapOf(
                                NUIStoreLog.StoreFeatureKey.StoreError to _errorVo.dump(),
                            )
                        )
                        // Handle error.
                        continuation.resume(
                            Result.failure(SamsungStoreErrorConverter.convertCode(_errorVo))
                        )
                        return
                    }

                    NUIStoreLog.dd("Querying purchases successful.")

                    val results = mutableListOf<OwnedProductVo>()

                    for (purchase in _ownedList) {
                        val handledPurchase = handlePurchase(purchase)
                        if (handledPurchase != null) {
                            // Adds the original object; handlePurchase returns its argument
                            // unchanged, so this is the same instance as handledPurchase.
                            results.add(purchase)
                        }
                    }

                    continuation.resume(
                        Result.success(results)
                    )
                }
            })
        }
    }

    /**
     * The three strings are passed to startPayment in the same order, and the result is the
     * PurchaseVo from the payment callback.
     */
    suspend fun startPaymentFlow(productId: String, obfuscatedAccountId: String, obfuscatedProfileId: String): Result<PurchaseVo> {
        if (!isReady()) {
            return Result.failure(notInitializedError)
        }

        return suspendCancellableCoroutine { continuation ->
            iapHelper!!.startPayment(productId, obfuscatedAccountId, obfuscatedProfileId, object : OnPaymentListener {
                override fun onPayment(_errorVo: ErrorVo, _purchaseVo: PurchaseVo?) {
                    if (_errorVo.errorCode != 0) {
                        // Error code 1: the user canceled the payment.
                        if (_errorVo.errorCode == 1) {
                            NUIStoreLog.v("Start Payment Response - User canceled the purchase.")
                        } else {
                            NUIStoreLog.e(
                                tag = Store.VENDOR,
                                message = "Start Payment Response - Got an error.",
                                parameters = mapOf(
                                    NUIStoreLog.StoreFeatureKey.StoreError to _errorVo.dump(),
                                )
                            )
                        }

                        // Handle error.
                        continuation.resume(
                            Result.failure(SamsungStoreErrorConverter.convertCode(_errorVo))
                        )
                        return
                    }

                    NUIStoreLog.d(
                        tag = Store.VENDOR,
                        message = "Response from Get Start Payment.",
                        parameters = mapOf(
                            NUIStoreLog.StoreFeatureKey.StoreVendorTransaction to (_purchaseVo?.dump() ?: "null"),
                        ),
                    )

                    // A null purchase with code 0 is reported as a user cancel error, so callers
                    // get the same kind of failure as an explicit cancel.
                    if (_purchaseVo == null) {
                        continuation.resume(Result.failure(NUIStoreErrors.vendorPurchaseUserCancelError("_purchaseVo is null.")))
                        return
                    }

                    NUIStoreLog.v("Start Payment Response - Successful purchase.")
                    continuation.resume(
                        Result.success(_purchaseVo)
                    )
                }
            })
        }
    }

    /**
     * Calling this again replaces the stored instance with whatever IapHelper.getInstance returns
     * and reapplies the operation mode; the result is always success.
     */
    fun startServiceConnection(context: Context): Result<Unit> {
        iapHelper = IapHelper.getInstance(context)
        iapHelper!!.setOperationMode(IAP_MODE)

        return Result.success(Unit)
    }
}
