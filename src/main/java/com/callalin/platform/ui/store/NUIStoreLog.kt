package com.callalin.platform.ui.store

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.NXPLogCategory
import com.callalin.core_ktx.core.log.model.Store

/** The store's log, on ToyLog; parameters are appended to the message. */
object NUIStoreLog {
    enum class StoreFeatureKey { StoreError, StoreVendorTransaction }

    fun dd(message: String) = ToyLog.dd(message)

    fun v(message: String) = ToyLog.d(Store.BILLING, message)

    fun i(tag: NXPLogCategory, message: String) = ToyLog.d(tag, message)

    fun d(tag: NXPLogCategory, message: String, parameters: Map<StoreFeatureKey, String> = emptyMap()) =
        ToyLog.d(tag, "$message $parameters")

    fun e(tag: NXPLogCategory, message: String, parameters: Map<StoreFeatureKey, String> = emptyMap()) =
        ToyLog.e(tag, if (parameters.isEmpty()) message else "$message $parameters")
}
