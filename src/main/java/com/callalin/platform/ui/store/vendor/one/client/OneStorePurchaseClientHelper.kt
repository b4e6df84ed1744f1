/*
 * Wraps the store SDK's PurchaseClient in suspend functions that each return a Result, so callers
 * never handle SDK listeners directly. startServiceConnection must run first: it builds the client
 * with this object as the purchase listener and the license key, then suspends until setup reports
 * back. Every other call checks isReady and fails with notInitializedError until then. Query,
 * consume and store-info calls each suspend on their own listener and turn a non-success IapResult
 * into an error through OneStoreErrorConverter. A purchase is split across two methods:
 * launchPurchaseFlow parks its continuation in a shared field, and the SDK's onPurchasesUpdated
 * callback later resumes it.
 */
package com.callalin.platform.ui.store.vendor.one.client

import android.app.Activity
import android.content.Context
import com.gaa.sdk.iap.ConsumeListener
import com.gaa.sdk.iap.ConsumeParams
import com.gaa.sdk.iap.IapResult
import com.gaa.sdk.iap.ProductDetail
import com.gaa.sdk.iap.ProductDetailsListener
import com.gaa.sdk.iap.ProductDetailsParams
import com.gaa.sdk.iap.PurchaseClient
import com.gaa.sdk.iap.PurchaseClientStateListener
import com.gaa.sdk.iap.PurchaseData
import com.gaa.sdk.iap.PurchaseFlowParams
import com.gaa.sdk.iap.PurchasesUpdatedListener
import com.gaa.sdk.iap.QueryPurchasesListener
import com.gaa.sdk.iap.StoreInfoListener
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIStoreLog.StoreFeatureKey.StoreError
import com.callalin.platform.ui.store.NUIStoreLog.StoreFeatureKey.StoreVendorTransaction
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * After setting up the client using `startServiceConnection`,
 * you can purchase your item using `launchPurchaseFlow` and consume it using `consume`.
 * 원스토어 구매 프로세스를 위한 작업을 수행합니다.
 */

@Suppress("unused")
class OneStorePurchaseClientHelper(private val licenseKey: String) : PurchasesUpdatedListener {

    /**
     * Product type sent with purchase flows, product detail queries and purchase queries, so all
     * three work on the same kind of product.
     */
    internal val productType: String = "inapp"

    /**
     * One shared error value, returned by every public suspend call whenever isReady is false.
     */
    private val notInitializedError: NUIStoreError =
        NUIStoreErrors.vendorNotInitializedError(message = "PurchaseClient is not ready. Try startServiceConnection().")

    init {
        NUIStoreLog.dd("Create OneStore Purchase Helper.")
    }

    /**
     * 구매 상태가 완료(0)인 경우에만 구매 정보를 반환합니다.
     */
    private fun handlePurchase(purchase: PurchaseData): PurchaseData? {
        // Every purchase is logged here, including those that are filtered out below, because
        // queryPurchases routes each returned item through this method.
        NUIStoreLog.d(
            Store.VENDOR,
            "Got a verified.",
            mapOf(StoreVendorTransaction to purchase.toString()),
        )

        // Only state 0 passes. For example, a purchase reporting state 1 yields null, which
        // onPurchasesUpdated turns into an unhandled-state error and queryPurchases simply drops.
        return if (purchase.purchaseState == 0) {
            purchase
        } else {
            null
        }
    }

    /**
     * Assigned only in startServiceConnection, so other members check
     * ::purchaseClient.isInitialized before touching it.
     */
    private lateinit var purchaseClient: PurchaseClient

    /**
     * Holds the caller suspended in launchPurchaseFlow until onPurchasesUpdated delivers the
     * outcome; null when no purchase is pending.
     */
    private var purchaseResponseContinuation: CancellableContinuation<Result<PurchaseData>>? = null
    private fun invokePurchaseUpdated(result: Result<PurchaseData>) {
        // If no purchase is pending, for example after destroy or when the SDK reports an update
        // nobody started, the result is discarded.
        val continuation = purchaseResponseContinuation ?: return
        // The field is cleared before resuming, so a second SDK callback for the same flow finds
        // null and does nothing.
        purchaseResponseContinuation = null
        continuation.safeResume(result)
    }

    /**
     * 구매한 상품을 소비합니다.
     */
    suspend fun consume(purchase: PurchaseData): Result<PurchaseData> {
        // Fails fast instead of suspending on a client that may never call back.
        if (!isReady) {
            return Result.failure(notInitializedError)
        }

        return suspendCancellableCoroutine { continuation ->
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseData(purchase)
                .build()

            // The listener resumes with the purchaseData the SDK hands back, not with the purchase
            // argument passed in.
            purchaseClient.consumeAsync(
                consumeParams,
                object : ConsumeListener {
                    override fun onConsumeResponse(
                        iapResult: IapResult,
                        purchaseData: PurchaseData,
                    ) {
                        if (iapResult.isSuccess) {
                            NUIStoreLog.dd("Consume async successful.")
                            continuation.resume(Result.success(purchaseData))
                        } else {
                            NUIStoreLog.e(
                                Store.VENDOR,
                                "Consume async got an error.",
                                mapOf(StoreError to iapResult.toString()),
                            )
                            continuation.resume(
                                Result.failure(
                                    OneStoreErrorConverter.convertCode(iapResult),
                                ),
                            )
                        }
                    }
                },
            )
        }
    }

    /**
     * 대기 중인 구매 응답을 정리하고 원스토어 서비스 연결을 종료합니다.
     */
    fun destroy() {
        NUIStoreLog.dd("Destroying the Purchase Client.")
        // Drops the pending purchase continuation without resuming it.
        purchaseResponseContinuation = null
        // Guards the lateinit field, so destroy can run before startServiceConnection without
        // throwing.
        if (::purchaseClient.isInitialized) {
            purchaseClient.endConnection()
        }
    }

    /**
     * Reports 0 until a client exists; afterwards it forwards the SDK's own value, which isReady
     * compares against 2.
     */
    val connectionState: Int
        /**
         * 원스토어 SDK의 설정 상태를 반환합니다.
         */
        get() = if (!::purchaseClient.isInitialized) {
            0
        } else {
            purchaseClient.connectionState
        }

    /**
     * 원스토어 서비스 및 스토어 정보를 반환합니다.
     */
    suspend fun getStoreInfo(): Result<String?> {
        if (!isReady) {
            return Result.failure(notInitializedError)
        }

        // On success, storeInfo is passed through as-is and may be null.
        return suspendCancellableCoroutine { continuation ->
            purchaseClient.getStoreInfoAsync(
                object : StoreInfoListener {
                    override fun onStoreInfoResponse(iapResult: IapResult, storeInfo: String?) {
                        if (iapResult.isSuccess) {
                            NUIStoreLog.dd("Get StoreInfo successful.")
                            continuation.resume(Result.success(storeInfo))
                        } else {
                            NUIStoreLog.e(
                                Store.VENDOR,
                                "Get StoreInfo got an error.",
                                mapOf(StoreError to iapResult.toString()),
                            )
                            continuation.resume(
                                Result.failure(
                                    OneStoreErrorConverter.convertCode(iapResult),
                                ),
                            )
                        }
                    }
                },
            )
        }
    }

    /**
     * 원스토어 서비스를 사용한 서비스 사용 준비가 되었는지 판단합니다.
     * true/false만 반환하고 별도의 변수로 서비스 가능 응답을 저장하지는 않습니다.
     */

    val isReady: Boolean
        get() = if (!::purchaseClient.isInitialized) {
            false
        } else {
            // 2: connected
            purchaseClient.isReady && (connectionState == 2)
        }

    /**
     * 원스토어 결제 창을 띄웁니다.
     */
    suspend fun launchPurchaseFlow(
        activity: Activity,
        productId: String,
        quantity: Int,
        developerPayload: String?,
        gameUserId: String?,
    ): Result<PurchaseData> {
        // early return if PurchaseClient is not ready to process.
        if (!isReady) {
            return Result.failure(notInitializedError)
        }

        // The builder is filled before suspending, so the continuation below only stores itself
        // and starts the SDK flow.
        val purchaseFlowBuilder = PurchaseFlowParams.newBuilder().apply {
            setProductId(productId)
            // An empty product name is always sent.
            setProductName("")
            setProductType(productType)
            setPromotionApplicable(true)

            // Null and empty strings are both omitted, so the SDK receives no payload rather than
            // a blank one; the same applies to gameUserId below.
            if (!developerPayload.isNullOrEmpty()) {
                setDeveloperPayload(developerPayload)
            }

            if (!gameUserId.isNullOrEmpty()) {
                setGameUserId(gameUserId)
            }

            // Quantity is set only when above 1. A value of 1, 0 or a negative number leaves the
            // builder's default in place.
            if (quantity > 1) {
                setQuantity(quantity)
            }
        }

        // Storing the continuation before launching the flow means the result callback finds it
        // even if the SDK answers quickly. A later launch replaces any continuation still stored.
        return suspendCancellableCoroutine { continuation ->
            purchaseResponseContinuation = continuation

            purchaseClient.launchPurchaseFlow(
                activity,
                purchaseFlowBuilder.build(),
            )
        }
    }

    /**
     * SDK callback registered through setListener in startServiceConnection; it completes whatever
     * launchPurchaseFlow stored.
     */
    override fun onPurchasesUpdated(iapResult: IapResult, purchaseDataList: List<PurchaseData>?) {
        // A success with a null or empty list falls through to the branches below and is reported
        // as an error, using the converted result code.
        if (iapResult.isSuccess && !purchaseDataList.isNullOrEmpty()) {
            NUIStoreLog.v("onPurchasesUpdated() - Successful purchase.")

            // Only the first PurchaseData in PurchaseDataList is handled.
            val purchaseData = purchaseDataList[0]

            // The purchase-state check decides the outcome. State 0 resolves the caller with the
            // purchase; any other state becomes a vendorUnhandledError whose message includes that
            // state.
            when (val handledPurchase = handlePurchase(purchaseData)) {
                null -> {
                    // a purchase is in a unhandled state.
                    val errorMessage = "the purchase is in a unhandled state(${purchaseData.purchaseState})."
                    invokePurchaseUpdated(
                        Result.failure(
                            NUIStoreErrors.vendorUnhandledError(message = errorMessage),
                        ),
                    )
                }

                else -> {
                    // a purchase is completed.
                    invokePurchaseUpdated(Result.success(handledPurchase))
                }
            }
        } else if (iapResult.responseCode == 1) {
            // 1: user canceled
            NUIStoreLog.v("onPurchasesUpdated() - User canceled the purchase.")
            // Cancellation is converted through the same error converter as other failures. It
            // differs only in being logged at verbose level instead of as an error.
            invokePurchaseUpdated(Result.failure(OneStoreErrorConverter.convertCode(iapResult)))
        } else {
            NUIStoreLog.e(
                Store.VENDOR,
                "onPurchasesUpdated() - Got an error",
                mapOf(StoreError to iapResult.toString()),
            )
            invokePurchaseUpdated(Result.failure(OneStoreErrorConverter.convertCode(iapResult)))
        }
    }

    /**
     * It provides information about consumable or non-consumable products.
     * 원스토어가 콘솔에 등록된 상품에 대한 상세 정보를 제공합니다.
     */
    suspend fun queryProductDetails(productIdList: List<String>): Result<List<ProductDetail>> {
        // early return if PurchaseClient is not ready to process.
        if (!isReady) {
            return Result.failure(notInitializedError)
        }

        // Uses the same productType as purchases, so details come back only for products of that
        // type.
        val queryProductDetailsParams = ProductDetailsParams.newBuilder()
            .setProductIdList(productIdList)
            .setProductType(productType)
            .build()

        return suspendCancellableCoroutine { continuation ->
            purchaseClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                object : ProductDetailsListener {
                    override fun onProductDetailsResponse(
                        iapResult: IapResult,
                        productDetails: List<ProductDetail>,
                    ) {
                        if (iapResult.isSuccess) {
                            NUIStoreLog.dd(
                                "Response from Query ProductDetails($productType). productDetails: $productDetails",
                            )
                            // The SDK's list is returned unfiltered, even when it holds fewer
                            // entries than productIdList.
                            continuation.resume(Result.success(productDetails))
                        } else {
                            NUIStoreLog.e(
                                Store.VENDOR,
                                "ProductDetailsResponse($productType) - Got an error.",
                                mapOf(StoreError to iapResult.toString()),
                            )
                            continuation.resume(
                                Result.failure(OneStoreErrorConverter.convertCode(iapResult)),
                            )
                        }
                    }
                },
            )
        }
    }

    /**
     * 구매 완료 상태인 구매 내역만 조회하여 반환합니다.
     */
    suspend fun queryPurchases(): Result<List<PurchaseData>> {
        if (!isReady) {
            return Result.failure(notInitializedError)
        }

        return suspendCancellableCoroutine { continuation ->
            purchaseClient.queryPurchasesAsync(
                productType,
                object : QueryPurchasesListener {
                    override fun onPurchasesResponse(
                        iapResult: IapResult,
                        purchases: MutableList<PurchaseData>,
                    ) {
                        // Success can still yield an empty list. For example, three purchases with
                        // states 0, 1 and 0 return the two with state 0.
                        if (iapResult.isSuccess) {
                            NUIStoreLog.dd("Querying purchases successful.")

                            continuation.resume(
                                Result.success(
                                    value = purchases.mapNotNull {
                                        handlePurchase(purchase = it)
                                    },
                                ),
                            )
                        } else {
                            NUIStoreLog.e(
                                Store.VENDOR,
                                "Querying purchases($productType) got an error.",
                                mapOf(StoreError to iapResult.toString()),
                            )
                            continuation.resume(
                                Result.failure(OneStoreErrorConverter.convertCode(iapResult)),
                            )
                        }
                    }
                },
            )
        }
    }

    /**
     * 원스토어 서비스 설정을 시작합니다.
     */
    suspend fun startServiceConnection(context: Context): Result<Unit> {
        NUIStoreLog.dd("Creating Purchase Client.")

        // Each call builds a new client and registers this helper as its purchase listener. The
        // license key is given to the SDK as its Base64 public key.
        purchaseClient = PurchaseClient.newBuilder(context)
            .setListener(this)
            .setBase64PublicKey(licenseKey)
            .build()

        // Suspends until onSetupFinished fires. onServiceDisconnected only logs and does not
        // resume the caller.
        return suspendCancellableCoroutine { continuation ->
            purchaseClient.startConnection(
                object : PurchaseClientStateListener {
                    override fun onServiceDisconnected() {
                        NUIStoreLog.dd("Service disconnected.")
                    }

                    override fun onSetupFinished(iapResult: IapResult) {
                        if (iapResult.isSuccess) {
                            NUIStoreLog.dd("Setup successful.")

                            // Resumed through safeResume, the same extension invokePurchaseUpdated
                            // uses, rather than plain resume.
                            continuation.safeResume(Result.success(Unit))
                        } else {
                            NUIStoreLog.dd("Setup finished. iapResult: $iapResult")

                            continuation.safeResume(
                                Result.failure(
                                    OneStoreErrorConverter.convertCode(iapResult),
                                ),
                            )

                            // The caller is resumed with the failure first; destroy then ends the
                            // connection and clears any pending purchase, so isReady stays false.
                            destroy()
                        }
                    }
                },
            )
        }
    }
}
