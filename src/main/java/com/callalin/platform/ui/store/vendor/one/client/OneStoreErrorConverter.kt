package com.callalin.platform.ui.store.vendor.one.client

import com.gaa.sdk.iap.IapResult
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors

internal object OneStoreErrorConverter {
    /** ONE store answers 1 when the user cancels; anything else is a failed purchase. */
    fun convertCode(iapResult: IapResult): NUIStoreError = when (iapResult.responseCode) {
        1 -> NUIStoreErrors.vendorPurchaseUserCancelError(iapResult.toString())
        else -> NUIStoreErrors.vendorPurchaseFailedError(iapResult.toString(), iapResult.responseCode)
    }
}
