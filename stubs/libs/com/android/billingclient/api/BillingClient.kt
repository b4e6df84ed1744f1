/*
 * Stand-in for Google Play Billing 8 and its Kotlin extensions (com.android.billingclient:billing,
 * billing-ktx), a billing service with no Play Store to run on here. Called members only, written from
 * this project's callers. It answers unpaid: a billing flow ends with USER_CANCELED unless a test sets
 * paidForTests; product queries answer with the products the host registered, each under its type;
 * paid purchases stay owned, shared by every client like one Play account, until they are consumed;
 * acknowledging one marks it acknowledged and keeps it owned, as a subscription is; a billing flow for
 * a product still owned ends with ITEM_ALREADY_OWNED.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import java.util.Locale
import java.util.UUID
import org.json.JSONObject

data class BillingResult(val responseCode: Int, val debugMessage: String)

data class BillingConfig(val countryCode: String)

data class UnfetchedProduct(val productId: String, val productType: String)

class QueryProductDetailsResult(val productDetailsList: List<ProductDetails>, val unfetchedProductList: List<UnfetchedProduct>)

data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

data class ConsumeResult(val billingResult: BillingResult, val purchaseToken: String?)

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

interface BillingConfigResponseListener {
    fun onBillingConfigResponse(billingResult: BillingResult, config: BillingConfig?)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, result: QueryProductDetailsResult)
}

class ProductDetails internal constructor(val productId: String, val productType: String) {
    class SubscriptionOfferDetails internal constructor(val offerToken: String)

    /** Null for one-time products, one offer for subscriptions. */
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>? =
        if (productType == BillingClient.ProductType.SUBS) listOf(SubscriptionOfferDetails("offer-$productId")) else null

    override fun toString() = "ProductDetails{productId=$productId, productType=$productType}"
}

class Purchase internal constructor(
    val products: List<String>,
    val purchaseToken: String,
    val purchaseState: Int,
    val accountIdentifiers: AccountIdentifiers?,
    internal val productType: String,
) {
    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    class AccountIdentifiers internal constructor(val obfuscatedAccountId: String?, val obfuscatedProfileId: String?)

    var isAcknowledged = false
        internal set

    val originalJson: String
        get() = JSONObject()
            .put("productId", products[0])
            .put("purchaseToken", purchaseToken)
            .put("purchaseState", purchaseState)
            .put("obfuscatedAccountId", accountIdentifiers?.obfuscatedAccountId)
            .put("obfuscatedProfileId", accountIdentifiers?.obfuscatedProfileId)
            .toString()

    override fun toString() = "Purchase. Json: $originalJson"
}

class PendingPurchasesParams private constructor() {
    class Builder {
        fun enableOneTimeProducts() = this
        fun build() = PendingPurchasesParams()
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class GetBillingConfigParams private constructor() {
    class Builder {
        fun build() = GetBillingConfigParams()
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class QueryProductDetailsParams private constructor(internal val productList: List<Product>) {
    class Product private constructor(internal val productId: String, internal val productType: String) {
        class Builder {
            private var productId = ""
            private var productType = ""
            fun setProductId(productId: String) = apply { this.productId = productId }
            fun setProductType(productType: String) = apply { this.productType = productType }
            fun build() = Product(productId, productType)
        }

        companion object {
            @JvmStatic fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var productList = emptyList<Product>()
        fun setProductList(productList: List<Product>) = apply { this.productList = productList }
        fun build() = QueryProductDetailsParams(productList)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class QueryPurchasesParams private constructor(internal val productType: String) {
    class Builder {
        private var productType = ""
        fun setProductType(productType: String) = apply { this.productType = productType }
        fun build() = QueryPurchasesParams(productType)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class ConsumeParams private constructor(internal val purchaseToken: String) {
    class Builder {
        private var purchaseToken = ""
        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
        fun build() = ConsumeParams(purchaseToken)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(internal val purchaseToken: String) {
    class Builder {
        private var purchaseToken = ""
        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(
    internal val productDetailsParamsList: List<ProductDetailsParams>,
    internal val obfuscatedAccountId: String?,
    internal val obfuscatedProfileId: String?,
) {
    class ProductDetailsParams private constructor(internal val productDetails: ProductDetails, internal val offerToken: String?) {
        class Builder {
            private var productDetails: ProductDetails? = null
            private var offerToken: String? = null
            fun setProductDetails(productDetails: ProductDetails) = apply { this.productDetails = productDetails }
            fun setOfferToken(offerToken: String) = apply { this.offerToken = offerToken }
            fun build() = ProductDetailsParams(requireNotNull(productDetails), offerToken)
        }

        companion object {
            @JvmStatic fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var productDetailsParamsList = emptyList<ProductDetailsParams>()
        private var obfuscatedAccountId: String? = null
        private var obfuscatedProfileId: String? = null
        fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = apply { productDetailsParamsList = list }
        fun setIsOfferPersonalized(isOfferPersonalized: Boolean) = this
        fun setObfuscatedAccountId(id: String) = apply { obfuscatedAccountId = id }
        fun setObfuscatedProfileId(id: String) = apply { obfuscatedProfileId = id }
        fun build() = BillingFlowParams(productDetailsParamsList, obfuscatedAccountId, obfuscatedProfileId)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {
    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_UNAVAILABLE = 4
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    object ConnectionState {
        const val DISCONNECTED = 0
        const val CONNECTING = 1
        const val CONNECTED = 2
        const val CLOSED = 3
    }

    object FeatureType {
        const val SUBSCRIPTIONS = "subscriptions"
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases(params: PendingPurchasesParams) = this
        fun enableAutoServiceReconnection() = this
        fun build() = BillingClient(listener)
    }

    companion object {
        /** Products the host has registered with the store: id to product type. */
        private val registeredProducts = LinkedHashMap<String, String>()
        /** Paid purchases not yet consumed. */
        private val owned = ArrayList<Purchase>()
        /** Set by tests only: billing flows then end paid. */
        @JvmField var paidForTests = false

        @JvmStatic fun newBuilder(context: Context) = Builder()

        @JvmStatic @Synchronized fun registerProduct(productId: String, productType: String) {
            registeredProducts[productId] = productType
        }

        @Synchronized private fun typeOf(productId: String) = registeredProducts[productId]

        @Synchronized private fun ownedOf(productType: String) = owned.filter { it.productType == productType }

        @Synchronized private fun own(purchase: Purchase) = owned.add(purchase)

        @Synchronized private fun removeOwned(purchaseToken: String) = owned.removeAll { it.purchaseToken == purchaseToken }

        @Synchronized private fun acknowledgeOwned(purchaseToken: String) =
            owned.firstOrNull { it.purchaseToken == purchaseToken }?.also { it.isAcknowledged = true } != null

        private val ok = BillingResult(BillingResponseCode.OK, "")
    }

    var connectionState = ConnectionState.DISCONNECTED
        private set

    val isReady: Boolean get() = connectionState == ConnectionState.CONNECTED

    fun startConnection(stateListener: BillingClientStateListener) {
        connectionState = ConnectionState.CONNECTED
        stateListener.onBillingSetupFinished(ok)
    }

    fun endConnection() {
        connectionState = ConnectionState.CLOSED
    }

    fun isFeatureSupported(feature: String) = ok

    fun getBillingConfigAsync(params: GetBillingConfigParams, configListener: BillingConfigResponseListener) {
        configListener.onBillingConfigResponse(ok, BillingConfig(Locale.getDefault().country))
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, detailsListener: ProductDetailsResponseListener) {
        val (known, unknown) = params.productList.partition { typeOf(it.productId) == it.productType }
        detailsListener.onProductDetailsResponse(
            ok,
            QueryProductDetailsResult(
                known.map { ProductDetails(it.productId, it.productType) },
                unknown.map { UnfetchedProduct(it.productId, it.productType) },
            ),
        )
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val product = params.productDetailsParamsList.single().productDetails
        val result = when {
            typeOf(product.productId) != product.productType ->
                BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item unavailable: ${product.productId}")
            ownedOf(product.productType).any { it.products[0] == product.productId } ->
                BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned: ${product.productId}")
            !paidForTests -> BillingResult(BillingResponseCode.USER_CANCELED, "User canceled.")
            else -> ok
        }
        if (result.responseCode != BillingResponseCode.OK) {
            listener?.onPurchasesUpdated(result, null)
            return ok
        }
        val purchase = Purchase(
            listOf(product.productId),
            UUID.randomUUID().toString(),
            Purchase.PurchaseState.PURCHASED,
            Purchase.AccountIdentifiers(params.obfuscatedAccountId, params.obfuscatedProfileId),
            product.productType,
        )
        own(purchase)
        listener?.onPurchasesUpdated(ok, mutableListOf(purchase))
        return ok
    }

    internal fun queryPurchases(params: QueryPurchasesParams) = PurchasesResult(ok, ownedOf(params.productType))

    internal fun consume(params: ConsumeParams) =
        if (removeOwned(params.purchaseToken)) ConsumeResult(ok, params.purchaseToken)
        else ConsumeResult(BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned."), null)

    internal fun acknowledge(params: AcknowledgePurchaseParams) =
        if (acknowledgeOwned(params.purchaseToken)) ok else BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.")
}

suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams): PurchasesResult = queryPurchases(params)

suspend fun BillingClient.consumePurchase(params: ConsumeParams): ConsumeResult = consume(params)

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult = acknowledge(params)
