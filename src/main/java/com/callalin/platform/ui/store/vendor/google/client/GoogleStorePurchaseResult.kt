/*
 * Represents the outcome of a Google Play purchase attempt as one of six cases: four carry the
 * Purchase, one carries an NUIStoreError and one carries nothing. Callers either branch on every
 * case with fold or pull out the purchase or error through the accessors.
 */
package com.callalin.platform.ui.store.vendor.google.client

import com.android.billingclient.api.Purchase
import com.callalin.platform.ui.store.NUIStoreError

sealed interface GoogleStorePurchaseResult {

    data class Success(val value: Purchase) : GoogleStorePurchaseResult
    data class Pending(val value: Purchase) : GoogleStorePurchaseResult
    data class AlreadyOwned(val value: Purchase) : GoogleStorePurchaseResult
    data class Unhandled(val value: Purchase) : GoogleStorePurchaseResult
    object NotAvailableSubscriptionOffer : GoogleStorePurchaseResult
    data class Failure(val error: NUIStoreError) : GoogleStorePurchaseResult

    val isSuccess: Boolean
        get() = this is Success

    /**
     * Returns the purchase only for Success, Pending and AlreadyOwned, so an Unhandled result
     * yields null even though it holds a purchase.
     */
    fun getOrNull(): Purchase? = when (this) {
        is Success -> this.value
        is Pending -> this.value
        is AlreadyOwned -> this.value
        else -> null
    }

    fun errorOrNull(): NUIStoreError? = when (this) {
        is Failure -> this.error
        else -> null
    }

    /**
     * Because this when is an expression over a sealed interface, it must cover every case, so
     * adding a case stops compilation until a handler is added here.
     */
    fun <R> fold(
        onSuccess: (Purchase) -> R,
        onPending: (Purchase) -> R,
        onAlreadyOwned: (Purchase) -> R,
        onUnhandled: (Purchase) -> R,
        onNotAvailableSubscriptionOffer: () -> R,
        onFailure: (NUIStoreError) -> R,
    ): R = when (this) {
        is Success -> onSuccess(value)
        is Pending -> onPending(value)
        is AlreadyOwned -> onAlreadyOwned(value)
        is Unhandled -> onUnhandled(value)
        NotAvailableSubscriptionOffer -> onNotAvailableSubscriptionOffer()
        is Failure -> onFailure.invoke(error)
    }
}
