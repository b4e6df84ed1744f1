package com.callalin.platform.ui.store

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.store.billing.order.NUIOrder
import com.callalin.platform.ui.store.billing.order.NUIOrderStateFactory
import com.callalin.platform.ui.store.billing.restore.NUIBillingDeliverer
import com.callalin.platform.ui.store.billing.restore.NUICommonRestoreHelper
import com.callalin.platform.ui.store.model.NUIBillingTransactionType
import com.callalin.platform.ui.store.model.NUIMarketType
import com.callalin.platform.ui.store.model.NUIPaymentMode
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.model.NUIProductsParams
import com.callalin.platform.ui.store.model.NUIPurchaseParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreItem
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionProduct
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import java.util.LinkedList

/** The store's jobs; see [NUIStore]. The game has no server of its own, so [finish] is the SDK's. */
class NUIStoreImpl internal constructor() : NUIStoreServerlessInterface {

    suspend fun getProducts(context: Context, params: NUIProductsParams): Result<List<NUIStoreProduct>> {
        val vendor = NUIStore.readyVendor().getOrElse { return Result.failure(it) }
        val vendorProducts = vendor.requestProducts(params.productIds).getOrElse { return Result.failure(it) }
        val catalogue = NUIStampClient.marketProducts().getOrElse { return Result.failure(it) }
            .associateBy { it.productId }
        return Result.success(vendorProducts.map { product ->
            val info = catalogue[product.productId]
            if (info == null || !product.isValid) {
                NUIStoreProduct(product.productId, NUIProductType.Unknown, valid = false)
            } else {
                toStoreProduct(info)
            }
        })
    }

    private fun toStoreProduct(info: NUIStampProduct): NUIStoreProduct {
        val freeTrial = NUIStoreProduct.Period.parse(info.freeTrialPeriod)
        return NUIStoreProduct(
            id = info.productId,
            type = if (info.productType == NUIProductType.AutoRenewable.rawValue) NUIProductType.AutoRenewable else NUIProductType.Consumable,
            valid = true,
            localizedTitle = info.title,
            localizedDescription = info.description,
            localizedPrice = info.price,
            priceAmountMicros = info.priceAmountMicros,
            priceCurrencyCode = info.priceCurrencyCode,
            subscriptionPeriod = NUIStoreProduct.Period.parse(info.subscriptionPeriod),
            subscriptionIntroductory = freeTrial?.let { mapOf(NUIPaymentMode.FreeTrial to NUIStoreProduct.Discount(it, 1, null)) },
        )
    }

    suspend fun purchase(activity: Activity, params: NUIPurchaseParams): Pair<NUIStoreError?, NUIStoreTransaction> {
        val transaction = NUIStoreMutableTransaction(
            products = params.products.map { NUIStoreTransactionProduct(it.productId, it.quantity, meta = it.meta) },
            csMeta = params.csMeta,
            servicePayload = params.servicePayload,
            presentFlag = params.presentFlag,
            presentMeta = params.presentMeta,
            inflowPath = params.inflowPath,
            cartId = params.cartId,
        )
        NUIStore.readyVendor().onFailure {
            transaction.error = it as? NUIStoreError ?: NUIStoreErrors.vendorUnhandledError(it.toString())
            transaction.status = NUIStoreTransactionStatus.Failed
            return transaction.error to transaction.get()
        }
        if (params.products.isEmpty() || params.products.any { it.productId.isBlank() }) {
            transaction.error = NUIStoreErrors.vendorEmptyProductIdentifiersError("products:${params.products}")
            transaction.status = NUIStoreTransactionStatus.Failed
            return transaction.error to transaction.get()
        }
        // A transaction carries one stamp and one market payment, so a payment is of one product.
        if (params.products.size > 1) {
            transaction.error = NUIStoreErrors.vendorParameterInvalidError("One product a payment; products:${params.products}")
            transaction.status = NUIStoreTransactionStatus.Failed
            return transaction.error to transaction.get()
        }
        NUIOrder(transaction, NUIOrder.RequestAPIType.Purchase).process {
            NUIOrderStateFactory.getPurchaseList(transaction, activity)
        }
        return transaction.error to transaction.get()
    }

    suspend fun restore(activity: Activity?, params: NUIRestoreParams): Pair<NUIStoreError?, List<NUIStoreTransaction>> {
        val content = activity?.takeIf { params.showProgressIndicator }?.findViewById<ViewGroup>(android.R.id.content)
        val progress = content?.let { NUIProgressBar(it.context).also { bar -> it.addView(bar, ViewGroup.LayoutParams(-1, -1)) } }
        try {
            return restoreTransactions(params)
        } finally {
            progress?.let { content?.removeView(it) }
        }
    }

    private suspend fun restoreTransactions(params: NUIRestoreParams): Pair<NUIStoreError?, List<NUIStoreTransaction>> {
        val failed = { error: Throwable ->
            (error as? NUIStoreError ?: NUIStoreErrors.vendorUnhandledError(error.toString())) to emptyList<NUIStoreTransaction>()
        }
        val vendor = NUIStore.readyVendor().getOrElse { return failed(it) }
        // Paid purchases the market still holds are verified and consumed first, so the server
        // knows every stamp before it is asked for them.
        val owned = vendor.queryPurchases().getOrElse { return failed(it) }
        val ownedTransactions = owned.map { purchase ->
            NUIStoreMutableTransaction(listOf(NUIStoreTransactionProduct(purchase.productId, 1)), csMeta = params.csMeta, servicePayload = params.servicePayload).apply {
                purchaseData = purchase.purchaseData
                purchaseToken = purchase.purchaseToken
            }
        }
        NUICommonRestoreHelper().resolveTransactions(ownedTransactions.toMutableList())

        val stamps = NUIStampClient.restore().getOrElse { return failed(it) }
        val stampTransactions = stamps.map { stamp ->
            NUIStoreMutableTransaction(listOf(NUIStoreTransactionProduct(stamp.productId, stamp.quantity)), csMeta = params.csMeta).apply {
                stampId = stamp.stampId
                stampToken = stamp.stampToken
                deliveryStatus = stamp.status
                if (stamp.productType == NUIProductType.AutoRenewable.rawValue) type = NUIBillingTransactionType.Subscription
            }
        }
        val delivered = NUIBillingDeliverer(LinkedList(stampTransactions)).start()
        val error = (ownedTransactions + delivered).firstNotNullOfOrNull { it.error }
        return error to delivered.map { it.get() }
    }

    override suspend fun finish(stampToken: String): Result<*> {
        NUIStore.readyVendor().onFailure { return Result.failure<Unit>(it) }
        return NUIStampClient.finish(stampToken)
    }

    suspend fun checkPurchasableItem(context: Context, itemCode: String): Result<NUIStoreItem> {
        val vendor = NUIStore.readyVendor().getOrElse { return Result.failure(it) }
        val atMarket = vendor.checkPurchasableProduct(itemCode)
        atMarket.exceptionOrNull()?.let {
            if ((it as? NUIStoreError)?.code == NUIStoreErrors.VENDOR_UNREGISTERED_PRODUCT) return Result.success(NUIStoreItem(itemCode, false))
            return Result.failure(it)
        }
        val info = NUIStampClient.product(itemCode).getOrElse { return Result.failure(it) }
        return Result.success(NUIStoreItem(itemCode, info.purchasable))
    }

    fun setOutOfAppPurchasesObserver(context: Context, observer: () -> Unit) {
        NUIStore.outOfAppPurchasesObserver = observer
    }

    fun openSubscriptionManagement(activity: Activity, productId: String?) {
        val packageName = activity.packageName
        when (currentMarket()) {
            NUIMarketType.Google -> openUri(activity,
                if (productId.isNullOrEmpty()) "https://play.google.com/store/account/subscriptions"
                else "https://play.google.com/store/account/subscriptions?sku=$productId&package=$packageName")
            else -> NUIStoreLog.i(Store.SDK, "openSubscriptionManagement is not supported on ${currentMarket()}.")
        }
    }

    fun openPaymentMethodsManagement(activity: Activity) {
        when (currentMarket()) {
            NUIMarketType.Google -> openUri(activity, "https://play.google.com/store/paymentmethods")
            else -> NUIStoreLog.i(Store.SDK, "openPaymentMethodsManagement is not supported on ${currentMarket()}.")
        }
    }

    /** Opens the game's page at its market, where the user can leave a review. */
    fun requestStoreReview(activity: Activity) {
        val packageName = activity.packageName
        when (currentMarket()) {
            NUIMarketType.Google -> openUri(activity, "market://details?id=$packageName")
            NUIMarketType.Samsung -> openUri(activity, "samsungapps://ProductDetail/$packageName")
            else -> NUIStoreLog.i(Store.SDK, "requestStoreReview is not supported on ${currentMarket()}.")
        }
    }

    private fun currentMarket(): NUIMarketType? =
        if (NUIVendorHolder.get.hasVendor) NUIMarketType.from(NUIVendorHolder.get.vendor.marketType) else null

    private fun openUri(activity: Activity, uri: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        } catch (e: ActivityNotFoundException) {
            NUIStoreLog.e(Store.SDK, "No activity for $uri")
        }
    }
}
