package com.callalin.platform.ui.store.billing.order.state

import android.app.Activity
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampStatus
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampStatusResponse
import com.callalin.platform.ui.store.NUIStampClient
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.delivery.NUIPollingHandler
import com.callalin.platform.ui.store.billing.delivery.NUIPollingReceiver
import com.callalin.platform.ui.store.billing.delivery.NUIPollingRequestFetcher
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIForceConsumeState
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIBillingTransactionType
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import kotlinx.coroutines.suspendCancellableCoroutine

val NUIOrderState.isFailState: Boolean
    get() = this is NUIOrderFailState

/** Asks the store server for a stamp for the first product. */
internal class NUIOrderIssueState(override val transaction: NUIStoreMutableTransaction) : NUIOrderState {
    override val status = NUIStoreTransactionStatus.Issued

    override suspend fun process() {
        val product = transaction.products.first()
        val issued = NUIStampClient.issue(product.productId, product.quantity, transaction.csMeta, transaction.servicePayload).getOrThrow()
        transaction.stampId = issued.stampId
        transaction.stampPayload = issued.stampPayload
        if (issued.productType == NUIProductType.AutoRenewable.rawValue) transaction.type = NUIBillingTransactionType.Subscription
    }
}

/** Pays at the market; the stamp id goes along as the payload. */
internal class NUIOrderVendorPurchaseState(
    override val transaction: NUIStoreMutableTransaction,
    private val activity: Activity,
) : NUIOrderState {
    override val status = NUIStoreTransactionStatus.Purchased

    override suspend fun process() {
        val vendor = NUIVendorHolder.get.vendor
        val product = transaction.products.first()
        val purchase = vendor.purchaseProduct(activity, product.productId, product.quantity, transaction.stampId, NUIStampClient.encryptedUserId())
            .getOrThrow()
        transaction.purchaseData = purchase.purchaseData
        transaction.purchaseToken = purchase.purchaseToken
        transaction.vendorCountryCode = vendor.countryCode
    }
}

/** Has the store server verify the paid purchase and deliver its item. */
internal class NUIOrderVerifyState(override val transaction: NUIStoreMutableTransaction) : NUIOrderState {
    override val status = NUIStoreTransactionStatus.Verified

    override suspend fun process() {
        val product = transaction.products.first()
        val verified = NUIStampClient.purchase(transaction.stampId, product.productId, transaction.purchaseData).getOrThrow()
        transaction.stampId = verified.stampId
        transaction.stampToken = verified.stampToken
        transaction.deliveryStatus = verified.status
        if (verified.productType == NUIProductType.AutoRenewable.rawValue) transaction.type = NUIBillingTransactionType.Subscription
    }
}

/** Consumes the purchase at the market, so it can be bought again; a subscription is acknowledged and stays owned. */
internal class NUIOrderConsumeState(override val transaction: NUIStoreMutableTransaction) : NUIOrderState, NUIForceConsumeState {
    override val status = NUIStoreTransactionStatus.Consumed

    override suspend fun process() {
        if (transaction.type != NUIBillingTransactionType.Subscription) return handleForceConsume(transaction.purchaseToken)
        NUIVendorHolder.get.vendor.acknowledgePurchase(transaction.purchaseToken)
            .onFailure { NUIStoreLog.dd("[Billing] Failed to acknowledge at store, error:$it") }
    }
}

/** Polls the stamp until the server has delivered (or refunded) it. */
internal class NUIOrderCheckDeliveryState(override val transaction: NUIStoreMutableTransaction) : NUIOrderState {
    override val status: NUIStoreTransactionStatus
        get() = if (transaction.deliveryStatus == NXPStampStatus.Refund) NUIStoreTransactionStatus.Refunded else NUIStoreTransactionStatus.Delivered

    override suspend fun process() {
        val stampId = transaction.stampId
        val fetcher = object : NUIPollingRequestFetcher<NXPStampStatusResponse> {
            override suspend fun fetch(): Result<NXPStampStatusResponse> {
                val response = NUIStampClient.status(stampId).getOrElse { return Result.failure(it) }
                val stamp = NUIStampClient.stampOf(response).getOrElse { return Result.failure(it) }
                return if (stamp.status == NXPStampStatus.Finished || stamp.status == NXPStampStatus.Refund) {
                    Result.success(response)
                } else {
                    Result.failure(NUIStoreErrors.billingInvalidTransactionStateError("stamp $stampId is ${stamp.status}"))
                }
            }
        }
        val response = suspendCancellableCoroutine { continuation ->
            lateinit var handler: NUIPollingHandler<NXPStampStatusResponse>
            val receiver = object : NUIPollingReceiver<NXPStampStatusResponse> {
                override fun onReceiveEvent(result: Result<NXPStampStatusResponse>) {
                    val error = result.exceptionOrNull()
                    if (error == null || (error as? NUIStoreError)?.code == NUIStoreErrors.DELIVERY_EXCEED_RETRY) {
                        continuation.safeResume(result)
                    }
                }
            }
            handler = NUIPollingHandler(fetcher, receiver, frequencyTimeSecs = POLLING_FREQUENCY_SECS, retryCount = POLLING_RETRY)
            continuation.invokeOnCancellation { handler.stop() }
            handler.start()
        }.getOrThrow()
        val stamp = NUIStampClient.stampOf(response).getOrThrow()
        transaction.deliveryStatus = stamp.status
        transaction.stampToken = stamp.stampToken.ifEmpty { transaction.stampToken }
    }

    private companion object {
        const val POLLING_FREQUENCY_SECS = 1L
        const val POLLING_RETRY = 5
    }
}

/** The end of a failed order: the transaction keeps its error. */
internal class NUIOrderFailState(
    override val transaction: NUIStoreMutableTransaction,
    private val error: NUIStoreError? = null,
) : NUIOrderState {
    override val status = NUIStoreTransactionStatus.Failed

    override suspend fun process() {
        error?.let { transaction.error = it }
    }
}
