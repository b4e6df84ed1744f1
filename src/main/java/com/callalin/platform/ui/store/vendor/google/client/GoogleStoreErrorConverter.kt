package com.callalin.platform.ui.store.vendor.google.client

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.callalin.platform.ui.store.NUIGoogleStoreErrorCodeConstants
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors

internal object GoogleStoreErrorConverter {
    fun convertCode(billingResult: BillingResult): NUIStoreError = when (billingResult.responseCode) {
        BillingResponseCode.USER_CANCELED -> NUIStoreErrors.vendorPurchaseUserCancelError(billingResult.toString())
        BillingResponseCode.ITEM_NOT_OWNED -> NUIStoreErrors.vendorItemNotOwnedError(billingResult.toString())
        BillingResponseCode.ITEM_UNAVAILABLE -> NUIStoreErrors.vendorUnregisteredProductError()
        else -> NUIStoreErrors.googleStoreError(NUIGoogleStoreErrorCodeConstants.Error, billingResult.toString(), billingResult.responseCode)
    }
}
