package com.callalin.platform.ui.store.vendor.google.client

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryProductDetailsParams
import com.callalin.core_ktx.core.extensions.safeResume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Billing 8's product query as one suspend call. */
internal suspend fun BillingClient.queryProductDetailsAsyncCompat(params: QueryProductDetailsParams): QueryProductDetailsResultWrapper =
    suspendCancellableCoroutine { continuation ->
        queryProductDetailsAsync(params) { billingResult, result ->
            continuation.safeResume(
                QueryProductDetailsResultWrapper(billingResult, result.productDetailsList, result.unfetchedProductList)
            )
        }
    }
