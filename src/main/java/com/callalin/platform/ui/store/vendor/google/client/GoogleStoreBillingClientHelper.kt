/*
 * Wraps a Google Play Billing client so callers can connect, query product details and owned
 * purchases, launch a purchase, and then acknowledge or consume it. Each step is a suspend
 * function that returns a Result or a GoogleStorePurchaseResult. startServiceConnection must run
 * first: it builds the client with this helper as its purchases listener, and the other public
 * calls fail with the not-initialized error until isReady is true. A purchase launched by
 * initiatePurchaseFlow parks its coroutine in a shared continuation along with the requested
 * product and profile ids. onPurchasesUpdated later matches incoming purchases against them and
 * resumes that continuation, or hands unmatched purchases to the out-of-app callback. Most calls
 * refresh the cached BillingConfig first, and countryCode reads from that cache.
 */
package com.callalin.platform.ui.store.vendor.google.client

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED
import com.android.billingclient.api.BillingClient.ConnectionState
import com.android.billingclient.api.BillingClient.FeatureType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingConfigResponseListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsParams.Product
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryPurchasesAsync
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIGoogleStoreErrorCodeConstants
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIStoreLog.StoreFeatureKey
import java.util.Collections
import java.util.LinkedList
import java.util.Queue
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Registered as the client's PurchasesUpdatedListener in startServiceConnection, so outcomes of
 * launched billing flows and purchases reported outside them both arrive at onPurchasesUpdated.
 */
class GoogleStoreBillingClientHelper : PurchasesUpdatedListener {
    // region private properties
    private lateinit var billingClient: BillingClient
    /**
     * Last config that came back OK with a non-null value; a failed refresh keeps the previous
     * one, and destroy clears it, after which countryCode falls back to its default.
     */
    private var billingConfig: BillingConfig? = null

    /**
     * Receives PURCHASED purchases from updates that do not belong to the awaited
     * initiatePurchaseFlow call; when no callback is set, those updates are dropped.
     */
    private var outOfAppPurchasesCallback: OutOfAppPurchasesCallback? = null

    /**
     * One shared error instance, returned by the query, purchase, acknowledge and consume calls
     * whenever isReady is false.
     */
    private val notInitializedError = NUIStoreErrors.vendorNotInitializedError("BillingClient is not ready. Try startServiceConnection().")
    // endregion

    // region purchase request properties
    interface OutOfAppPurchasesCallback {
        // Called on the thread that delivered onPurchasesUpdated; the list holds only PURCHASED
        // items and can be empty when the update carried none.
        fun onPurchaseUpdated(purchases: List<Purchase>)
    }

    /**
     * Set by initiatePurchaseFlow and cleared by invokePurchaseUpdated before resuming, so each
     * flow resumes its coroutine once; while null, every OK update is treated as out-of-app.
     */
    private var purchaseResponseContinuation: CancellableContinuation<GoogleStorePurchaseResult>? = null
    /**
     * Product id of the flow in progress, compared with the first product of an incoming purchase
     * and with owned items after an error.
     */
    private var requestProductId: String? = null
    /**
     * Profile id sent with the flow; an incoming purchase whose non-empty profile id differs from
     * it goes to the out-of-app path.
     */
    private var requestStampId: String? = null
    /**
     * True when the last launched flow was a subscription; it makes handlePurchasesError skip the
     * owned-item lookup, which only covers in-app products.
     */
    private var isSubscriptionPurchases: Boolean = false
    // endregion

    init {
        NUIStoreLog.dd("Create Google Billing Helper.")
    }

    // region private functions
    private fun areSubscriptionsSupported(): Boolean {
        // Reports false without asking the client when not connected, so getSupportedProductType
        // then offers in-app products only.
        if (!isReady) return false
        val billingResult = billingClient.isFeatureSupported(FeatureType.SUBSCRIPTIONS)
        val isOk = billingResult.responseCode == OK

        if (!isOk) {
            NUIStoreLog.e(
                Store.VENDOR,
                "areSubscriptionsSupported() got an error.",
                mapOf(StoreFeatureKey.StoreError to "$billingResult")
            )
        }
        return isOk
    }

    /**
     * Keeps purchases whose state is PURCHASED, in their original order, and drops every other
     * state; null or empty input gives an empty list.
     */
    private fun filterGrantEntitlementOnPurchases(purchases: List<Purchase>?): List<Purchase> {
        if (purchases.isNullOrEmpty()) return emptyList()
        val result = mutableListOf<Purchase>()

        for (purchase in purchases) {
            handlePurchase(purchase)?.let { purchase ->
                result.add(purchase)
            }
        }
        return result
    }

    /**
     * Builds a fresh queue per call because the recursive query helpers consume it with poll;
     * in-app comes before subscriptions, so subscription results are appended after in-app ones.
     */
    private fun getSupportedProductType(): Queue<String> {
        if (areSubscriptionsSupported()) {
            return LinkedList(listOf(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS))
        }
        return LinkedList(
            Collections.singleton(BillingClient.ProductType.INAPP)
        )
    }

    /**
     * Logs the purchase, then passes it through only when its state is PURCHASED and returns null
     * for any other state.
     */
    private fun handlePurchase(purchase: Purchase): Purchase? {
        NUIStoreLog.d(
            Store.VENDOR, "Got a verified.",
            mapOf(StoreFeatureKey.StoreVendorTransaction to "$purchase")
        )
        return if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) purchase else null
    }

    /**
     * For a failed one-time purchase other than a user cancel, looks up owned in-app items before
     * answering, so the caller can get Pending or AlreadyOwned instead of a bare failure. Example:
     * a flow for "gem_100" returns ITEM_ALREADY_OWNED, the query finds "gem_100" PURCHASED, and
     * the caller receives AlreadyOwned.
     */
    private fun handlePurchasesError(originalBillingResult: BillingResult) {
        val responseCode = originalBillingResult.responseCode
        when (!isSubscriptionPurchases && responseCode != USER_CANCELED) {
            true -> {
                // The lookup runs in a new IO scope, so the waiting purchase coroutine is resumed
                // from that background work; subscription flows and user cancels skip it and fail
                // at once.
                CoroutineScope(Dispatchers.IO).launch {
                    // filterGranted is false so PENDING items stay in the list and can be reported
                    // as Pending.
                    val result = queryPurchases(BillingClient.ProductType.INAPP, filterGranted = false)
                    result.onSuccess { purchases ->
                        val existOwned = purchases.firstOrNull { requestProductId == it.products[0] }
                        when {
                            // No owned purchase has the requested id as its first product, so the
                            // original billing error is what the caller sees.
                            existOwned == null -> {
                                invokePurchaseUpdated(GoogleStorePurchaseResult.Failure(GoogleStoreErrorConverter.convertCode(originalBillingResult)))
                            }
                            existOwned.purchaseState == Purchase.PurchaseState.PENDING -> {
                                invokePurchaseUpdated(GoogleStorePurchaseResult.Pending(existOwned))
                            }
                            else -> {
                                // Covers PURCHASED and any other non-pending state.
                                invokePurchaseUpdated(GoogleStorePurchaseResult.AlreadyOwned(existOwned))
                            }
                        }
                    }
                    result.onFailure {
                        val error = it
                        NUIStoreLog.e(
                            Store.VENDOR,
                            "Failed dispatchPendingStateItemAlreadyOwned(queryPurchases()).",
                            mapOf(StoreFeatureKey.StoreError to "${error}")
                        )
                        // A failed lookup is only logged; the caller still gets the original
                        // billing error, not the query error.
                        invokePurchaseUpdated(GoogleStorePurchaseResult.Failure(GoogleStoreErrorConverter.convertCode(originalBillingResult)))
                    }
                }
            }
            else -> {
                invokePurchaseUpdated(GoogleStorePurchaseResult.Failure(GoogleStoreErrorConverter.convertCode(originalBillingResult)))
            }
        }
    }

    /**
     * Does nothing when no purchase is awaited, so a second outcome for the same flow is ignored.
     */
    private fun invokePurchaseUpdated(result: GoogleStorePurchaseResult) {
        val tempContinuation = purchaseResponseContinuation ?: return

        // Request fields are cleared before resuming, so a new flow started by the resumed caller
        // is not wiped afterwards.
        purchaseResponseContinuation = null
        requestProductId = null
        requestStampId = null

        tempContinuation.safeResume(result)
    }

    /**
     * Looks only at the first purchase and its first product. Example: with requestProductId
     * "coin_10" and an OK update for "coin_50", this returns true, the update goes to the
     * out-of-app callback, and the awaiting coroutine keeps waiting.
     */
    private fun isOutOfAppPurchases(purchases: List<Purchase>?, continuation: CancellableContinuation<GoogleStorePurchaseResult>?): Boolean {
        // 구매요청 없는 구매내역 발생시 outOfAppPurchases
        if (continuation == null) {
            NUIStoreLog.i(Store.VENDOR, "isOutOfAppPurchases:true, continuation:null, purchases:" + purchases.orEmpty())
            return true
        }

        // 구매요청했는데 아이템이 없다면 구매처리 하면 안되는데 오는 케이스가 있다면 outOfAppPurchases로 처리 하자
        if (purchases.isNullOrEmpty()) {
            NUIStoreLog.i(Store.VENDOR, "isOutOfAppPurchases:true, purchases:null or empty")
            return true
        }

        // 구매확인
        val purchase = purchases[0]
        val productId = purchase.products[0]
        val profileId = purchase.accountIdentifiers?.obfuscatedProfileId // nullable field

        // 구매요청한 productId가 아니면 outOfAppPurchases로 처리 하자
        if (productId != requestProductId) {
            NUIStoreLog.i(Store.VENDOR, "isOutOfAppPurchases:true, pid not equals. requestProductId:$requestProductId, productId:$productId")
            return true
        }

        // profileId가 있는데 요청했던 stampId가 아니면 outOfAppPurchases로 처리 하자
        if (!profileId.isNullOrEmpty() && profileId != requestStampId) {
            NUIStoreLog.i(Store.VENDOR, "isOutOfAppPurchases:true, stampId not equals. requestStampId:$requestStampId, profileId:$profileId")
            return true
        }

        // inAppPurchase
        return false
    }

    /**
     * Recursively drains requestProductTypes, querying all productIds once per type and appending
     * found details to the accumulator. Example: types [inapp, subs] and ids [a, b] give two
     * queries, and ids unknown to a type only show up in unfetchedProductList. The first non-OK
     * response ends the whole query and discards details gathered so far.
     */
    private suspend fun queryProductDetails(
        requestProductTypes: Queue<String>,
        productIds: List<String>,
        productDetails: MutableList<ProductDetails>
    ): Result<List<ProductDetails>> {
        if (!isReady) return Result.failure(notInitializedError)

        // Runs once per recursion step, so the config is refreshed once per product type.
        updateBillingConfig()
        // An empty queue ends the recursion with everything collected so far.
        if (requestProductTypes.isEmpty()) return Result.success(productDetails)

        val requestProductType = requestProductTypes.poll() ?: return Result.success(productDetails)

        val list = ArrayList<Product>(productIds.size)

        for (productId in productIds) {
            list.add(
                Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(requestProductType)
                    .build()
            )
        }

        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(list)
            .build()

        val result = withContext(Dispatchers.IO) {
            billingClient.queryProductDetailsAsyncCompat(params)
        }
        val billingResult = result.billingResult
        val productDetailsList = result.productDetailsList
        val unfetchedProductList = result.unfetchedProductList

        if (billingResult.responseCode != OK) {
            NUIStoreLog.e(
                Store.VENDOR,
                "ProductDetailsResponse($requestProductType) - Got an error.",
                mapOf(StoreFeatureKey.StoreError to "$billingResult")
            )
            return Result.failure(
                GoogleStoreErrorConverter.convertCode(billingResult)
            )
        }

        NUIStoreLog.dd("Response from Query ProductDetails($requestProductType). productDetailsList: $productDetailsList")
        NUIStoreLog.dd("Response from Query ProductDetails($requestProductType). unfetchedProductList: $unfetchedProductList")

        productDetails.addAll(productDetailsList)

        return queryProductDetails(
            requestProductTypes = requestProductTypes,
            productIds = productIds,
            productDetails = productDetails
        )
    }

    /**
     * Routes one purchase update in order: errors go to handlePurchasesError, updates not tied to
     * the awaited request go to the out-of-app callback, and the rest resume the waiting coroutine
     * with a result chosen from the first purchase's state.
     */
    private fun updatePurchases(billingResult: BillingResult, purchases: List<Purchase>?) {
        val responseCode = billingResult.responseCode
        if (responseCode != OK) {
            if (responseCode == USER_CANCELED) {
                NUIStoreLog.v("onPurchasesUpdated() - User canceled the purchase.")
            } else {
                NUIStoreLog.e(
                    Store.VENDOR,
                    "onPurchasesUpdated() - Got an error.",
                    mapOf(StoreFeatureKey.StoreError to "$billingResult")
                )
            }
            // User cancels also go through here; handlePurchasesError turns them straight into a
            // Failure.
            handlePurchasesError(billingResult)
            return
        }

        if (isOutOfAppPurchases(purchases = purchases, continuation = purchaseResponseContinuation)) {
            NUIStoreLog.d(Store.VENDOR, "onPurchasesUpdated() - Out Of App Purchases.")
            outOfAppPurchasesCallback?.onPurchaseUpdated(filterGrantEntitlementOnPurchases(purchases))
            return
        }

        // isOutOfAppPurchases already returns true for a null or empty list, so this check mainly
        // lets purchases be used as non-null below.
        if (purchases.isNullOrEmpty()) return

        NUIStoreLog.dd("purchases item size:" + purchases.size)
        // Only the first purchase decides the result; any further items are ignored.
        val item = purchases[0]

        when (val purchaseState = item.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                NUIStoreLog.v("onPurchasesUpdated() - Successful purchase.")
                invokePurchaseUpdated(GoogleStorePurchaseResult.Success(item))
            }
            Purchase.PurchaseState.PENDING -> {
                NUIStoreLog.v("onPurchasesUpdated() - the purchase is in a PENDING state.")
                invokePurchaseUpdated(GoogleStorePurchaseResult.Pending(item))
            }
            else -> {
                NUIStoreLog.i(Store.VENDOR, "onPurchasesUpdated() - the purchase is in a unhandled state. state:$purchaseState")
                invokePurchaseUpdated(GoogleStorePurchaseResult.Unhandled(item))
            }
        }
    }
    // endregion

    // region public functions
    suspend fun acknowledgePurchase(purchaseToken: String): Result<Unit> {
        // Any non-OK response is logged and returned as a converted failure instead of being
        // thrown.
        if (!isReady) return Result.failure(notInitializedError)

        updateBillingConfig()
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()

        val acknowledgePurchaseResult = withContext(Dispatchers.IO) {
            billingClient.acknowledgePurchase(params)
        }

        if (acknowledgePurchaseResult.responseCode == OK) {
            NUIStoreLog.dd("Acknowledge async successful.")
            return Result.success(Unit)
        }

        NUIStoreLog.e(
            Store.VENDOR,
            "Acknowledge async got an error.",
            mapOf(StoreFeatureKey.StoreError to "$acknowledgePurchaseResult")
        )
        return Result.failure(
            GoogleStoreErrorConverter.convertCode(acknowledgePurchaseResult)
        )
    }

    suspend fun consume(purchaseToken: String): Result<String> {
        if (!isReady) return Result.failure(notInitializedError)

        updateBillingConfig()
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()

        val consumeResult = withContext(Dispatchers.IO) {
            billingClient.consumePurchase(consumeParams)
        }

        val billingResult = consumeResult.billingResult
        // Falls back to the token that was passed in when the library reports none, so a success
        // result always carries a token.
        val token = consumeResult.purchaseToken ?: purchaseToken

        if (billingResult.responseCode == OK) {
            NUIStoreLog.dd("Consume async successful.")
            return Result.success(token)
        }

        NUIStoreLog.e(
            Store.VENDOR,
            "Consume async got an error.",
            mapOf(StoreFeatureKey.StoreError to "$billingResult")
        )
        return Result.failure(
            GoogleStoreErrorConverter.convertCode(billingResult)
        )
    }

    /**
     * Fails any awaited purchase first so its coroutine is not left suspended, then ends the
     * connection and drops the cached config; startServiceConnection can run again because it
     * builds a new client.
     */
    fun destroy() {
        NUIStoreLog.dd("Destroying the Billing Client.")

        if (purchaseResponseContinuation != null) {
            invokePurchaseUpdated(
                GoogleStorePurchaseResult.Failure(
                    NUIStoreErrors.googleStoreError(
                        NUIGoogleStoreErrorCodeConstants.Error,
                        "In destroy, finished abnormally."
                    )
                )
            )
        }
        if (::billingClient.isInitialized) {
            billingClient.endConnection()
        }
        billingConfig = null
    }

    val connectionState: Int
        get() {
            // Reports DISCONNECTED until startServiceConnection has created a client.
            if (!::billingClient.isInitialized) return ConnectionState.DISCONNECTED
            return billingClient.connectionState
        }

    /**
     * Empty until a config refresh succeeds, and empty again after destroy.
     */
    val countryCode: String
        get() = billingConfig?.countryCode ?: ""

    /**
     * Launches the Play purchase sheet and suspends until updatePurchases, handlePurchasesError or
     * destroy resumes it with the outcome.
     */
    suspend fun initiatePurchaseFlow(
        activity: Activity,
        productDetails: ProductDetails,
        obfuscatedAccountId: String?,
        obfuscatedProfileId: String?
    ): GoogleStorePurchaseResult {
        if (!isReady) return GoogleStorePurchaseResult.Failure(notInitializedError)

        updateBillingConfig()

        NUIStoreLog.dd("Launching in-app purchase flow.")

        val productDetailsParamsList: BillingFlowParams.ProductDetailsParams
        // Stored on the helper, not locally, because handlePurchasesError reads it after the flow
        // ends.
        isSubscriptionPurchases = BillingClient.ProductType.SUBS == productDetails.productType

        // subscriptionOfferDetails는 BillingClient.ProductType.SUBS가 아닐 때 null이므로 nullable로 받는다
        val subscriptionOfferDetails: List<ProductDetails.SubscriptionOfferDetails>? = productDetails.subscriptionOfferDetails

        if (isSubscriptionPurchases) {
            if (subscriptionOfferDetails.isNullOrEmpty()) {
                NUIStoreLog.e(Store.VENDOR, "unknown problem. can't request purchase flow.")
                // Returned before launching anything, so no continuation or request ids are set
                // for this call.
                return GoogleStorePurchaseResult.NotAvailableSubscriptionOffer
            }

            // Always takes the first offer listed for the product.
            val offerToken = subscriptionOfferDetails[0].offerToken

            productDetailsParamsList = ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build()
        } else {
            productDetailsParamsList = ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build()
        }

        val billingFlowParams = BillingFlowParams.newBuilder()
            .apply {
                setProductDetailsParamsList(listOf(productDetailsParamsList))
                setIsOfferPersonalized(true)
                if (!obfuscatedAccountId.isNullOrEmpty() && obfuscatedAccountId.isNotEmpty()) {
                    setObfuscatedAccountId(obfuscatedAccountId)
                }
                if (!obfuscatedProfileId.isNullOrEmpty() && obfuscatedProfileId.isNotEmpty()) {
                    setObfuscatedProfileId(obfuscatedProfileId)
                    // Remembered so isOutOfAppPurchases can match the returned purchase's profile
                    // id; it is not set when no profile id is sent.
                    requestStampId = obfuscatedProfileId
                }
            }

        // Set before launching so that an update arriving right after launchBillingFlow can
        // already be matched.
        requestProductId = productDetails.productId

        // The continuation is stored before launchBillingFlow runs, so a result delivered during
        // the launch still finds it.
        return suspendCancellableCoroutine { continuation ->
            purchaseResponseContinuation = continuation
            billingClient.launchBillingFlow(activity, billingFlowParams.build())
        }
    }

    val isReady: Boolean
        get() {
            // Requires the client to exist, report ready and report CONNECTED.
            return ::billingClient.isInitialized && billingClient.isReady &&
                connectionState == ConnectionState.CONNECTED
        }

    /** PurchasesUpdatedListener */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // The config refresh is started in the background and not awaited, so the update is routed
        // right away on the listener's thread.
        CoroutineScope(Dispatchers.IO).launch {
            updateBillingConfig()
        }
        updatePurchases(billingResult = billingResult, purchases = purchases)
    }

    /**
     * Returns in-app details, followed by subscription details when subscriptions are supported,
     * combined in one list.
     */
    suspend fun queryProductDetails(productIds: List<String>): Result<List<ProductDetails>> {
        val requestProductTypes = getSupportedProductType()
        val productDetails = mutableListOf<ProductDetails>()

        return queryProductDetails(
            requestProductTypes = requestProductTypes,
            productIds = productIds,
            productDetails = productDetails
        )
    }

    /**
     * With filterGranted true, non-PURCHASED entries are dropped; with false, the list comes back
     * unchanged, which handlePurchasesError relies on to see PENDING items.
     */
    suspend fun queryPurchases(productType: String, filterGranted: Boolean): Result<List<Purchase>> {
        if (!isReady) return Result.failure(notInitializedError)

        updateBillingConfig()

        val params = QueryPurchasesParams.newBuilder()
            .setProductType(productType)
            .build()
        val result = withContext(Dispatchers.IO) {
            billingClient.queryPurchasesAsync(params)
        }
        NUIStoreLog.dd("Response from Query Purchases form ProductType($productType)")

        val billingResult = result.billingResult
        val purchases = result.purchasesList

        if (billingResult.responseCode != OK) {
            NUIStoreLog.e(
                Store.VENDOR,
                "Querying purchases($productType) got an error.",
                mapOf(StoreFeatureKey.StoreError to "$billingResult")
            )
            return Result.failure(
                GoogleStoreErrorConverter.convertCode(billingResult)
            )
        }

        NUIStoreLog.dd("Querying purchases successful.")
        return if (filterGranted) {
            Result.success(filterGrantEntitlementOnPurchases(purchases))
        } else {
            Result.success(purchases)
        }
    }

    /**
     * Collects granted purchases for in-app and, if supported, subscription types; a failure for
     * any type replaces the whole result.
     */
    suspend fun queryPurchases(): Result<List<Purchase>> {
        val purchaseList = mutableListOf<Purchase>()
        val requestProductTypes = getSupportedProductType()
        return queryPurchases(
            requestProductTypes = requestProductTypes,
            purchaseList = purchaseList
        )
    }

    private suspend fun queryPurchases(
        requestProductTypes: Queue<String>,
        purchaseList: MutableList<Purchase>
    ): Result<List<Purchase>> {
        if (requestProductTypes.isEmpty()) return Result.success(purchaseList)

        val productType = requestProductTypes.poll() ?: return Result.success(purchaseList)

        val result = queryPurchases(
            productType = productType,
            filterGranted = true
        )

        result.onFailure { throwable ->
            NUIStoreLog.dd("Failed response from Query Purchases($productType)")
            // This return leaves the enclosing function from inside the inline onFailure lambda,
            // so getOrThrow below runs only on success.
            return Result.failure(throwable)
        }

        val purchases = result.getOrThrow()
        NUIStoreLog.dd("Success response from Query Purchases($productType). purchases: $purchases")
        if (purchases.isNotEmpty()) {
            purchaseList.addAll(purchases)
        }

        return queryPurchases(
            requestProductTypes = requestProductTypes,
            purchaseList = purchaseList
        )
    }

    /**
     * Replaces any previously set callback.
     */
    fun setOutOfAppPurchasesCallback(outOfAppPurchasesCallback: OutOfAppPurchasesCallback) {
        this.outOfAppPurchasesCallback = outOfAppPurchasesCallback
    }

    suspend fun startServiceConnection(context: Context): Result<Unit> {
        NUIStoreLog.dd("Creating Billing Client.")

        // A new client is built on every call, with this helper as its purchase listener, pending
        // one-time purchases enabled and automatic service reconnection.
        billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .enableAutoServiceReconnection()
            .build()

        return suspendCancellableCoroutine { continuation ->
            billingClient.startConnection(
                object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        if (billingResult.responseCode == OK) {
                            NUIStoreLog.dd("Setup successful.")
                            // The caller is resumed before the config refresh, which runs in the
                            // background and is not awaited.
                            continuation.safeResume(Result.success(Unit))
                            CoroutineScope(Dispatchers.IO).launch {
                                updateBillingConfig()
                            }
                        } else {
                            NUIStoreLog.dd("Setup finished. billingResult: $billingResult")
                            continuation.safeResume(
                                Result.failure(
                                    GoogleStoreErrorConverter.convertCode(billingResult)
                                )
                            )
                            // The continuation is resumed with the failure first; destroy then
                            // ends the connection, clears the config and fails any awaited
                            // purchase.
                            destroy()
                        }
                    }

                    override fun onBillingServiceDisconnected() {
                        // Only logged here; callers learn of the lost connection through isReady
                        // turning false.
                        NUIStoreLog.dd("Service disconnected.")
                    }
                }
            )
        }
    }

    /**
     * Suspends until Play answers, then resumes in every case; an error or a null config keeps the
     * previous cached value, so callers never fail because of this refresh.
     */
    suspend fun updateBillingConfig() {
        return suspendCancellableCoroutine { continuation ->
            val params = GetBillingConfigParams.newBuilder().build()
            billingClient.getBillingConfigAsync(
                params,
                object : BillingConfigResponseListener {
                    override fun onBillingConfigResponse(
                        billingResult: BillingResult,
                        config: BillingConfig?
                    ) {
                        if (billingResult.responseCode == OK && config != null) {
                            billingConfig = config
                        }
                        continuation.resume(Unit)
                    }
                }
            )
        }
    }
    // endregion
}
