package com.callalin.platform.ui.store

import android.app.Activity
import android.content.Context
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.model.NUIMarketType
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import com.callalin.platform.ui.store.vendor.common.NUIVendor
import com.callalin.platform.ui.store.vendor.google.NUIGoogleStoreVendorManager
import com.callalin.platform.ui.store.vendor.one.NUIOneStoreVendorManager
import com.callalin.platform.ui.store.vendor.samsung.NUISamsungStoreVendorManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * The central store: picks the vendor of the market in the settings ("storeType": google, one or
 * samsung) and runs the orders of [store] against it and the store (stamp) server.
 */
object NUIStore {
    /** Set for debugging: each order state then asks on this activity whether to go on. */
    var activityForDebug: Activity? = null

    /** 1: purchase and restore hand the host their transactions; 2: the host reads none. */
    var deliveryVersion: Int = 1

    val store: NUIStoreImpl = NUIStoreImpl()

    private var initialization: Deferred<Result<NUIVendor>>? = null

    /** The host's out-of-app purchase observer, handed to each vendor the store makes. */
    internal var outOfAppPurchasesObserver: (() -> Unit)? = null
        set(value) {
            field = value
            if (value != null && NUIVendorHolder.get.hasVendor) NUIVendorHolder.get.vendor.setOutOfAppPurchasesListener(value)
        }

    /** Connects the vendor of the market in the settings; the store's calls wait for it. */
    fun initializeIAP(context: Context) {
        val appContext = context.applicationContext ?: context
        initialization = CoroutineScope(Dispatchers.Main).async {
            val storeType = NXPApplicationConfigManager.getInstance().storeType
            val vendor: NUIVendor = when (NUIMarketType.from(storeType)) {
                NUIMarketType.Google -> NUIGoogleStoreVendorManager()
                NUIMarketType.One -> NUIOneStoreVendorManager()
                NUIMarketType.Samsung -> NUISamsungStoreVendorManager()
                null -> return@async Result.failure(NUIStoreErrors.storeInitializeFailError("Unknown storeType: $storeType"))
            }
            if (NUIVendorHolder.get.hasVendor) NUIVendorHolder.get.vendor.dispose()
            NUIVendorHolder.get.vendor = vendor
            outOfAppPurchasesObserver?.let { vendor.setOutOfAppPurchasesListener(it) }
            vendor.initialize(appContext)
                .onFailure { NUIStoreLog.e(Store.CORE, "initializeIAP failed: $it") }
                .map { vendor }
        }
    }

    fun dispose() {
        initialization = null
        if (NUIVendorHolder.get.hasVendor) NUIVendorHolder.get.vendor.dispose()
    }

    /** The connected vendor, or why there is none. */
    internal suspend fun readyVendor(): Result<NUIVendor> {
        val vendor = initialization?.await()?.getOrElse { return Result.failure(it) }
            ?: return Result.failure(NUIStoreErrors.storeNotInitializedError())
        if (vendor.isNotReadyVendor) {
            return Result.failure(NUIStoreErrors.vendorNotInitializedError("${vendor.name} is not ready. Call initializeIAP() again."))
        }
        return Result.success(vendor)
    }
}
