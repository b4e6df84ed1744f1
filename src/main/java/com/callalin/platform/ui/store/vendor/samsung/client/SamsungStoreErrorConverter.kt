package com.callalin.platform.ui.store.vendor.samsung.client

import com.samsung.android.sdk.iap.lib.vo.ErrorVo
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors

internal object SamsungStoreErrorConverter {
    /** Galaxy Store answers 1 when the user cancels; anything else is a failed purchase. */
    fun convertCode(errorVo: ErrorVo): NUIStoreError = when (errorVo.errorCode) {
        1 -> NUIStoreErrors.vendorPurchaseUserCancelError(errorVo.dump())
        else -> NUIStoreErrors.vendorPurchaseFailedError(errorVo.dump(), errorVo.errorCode)
    }
}
