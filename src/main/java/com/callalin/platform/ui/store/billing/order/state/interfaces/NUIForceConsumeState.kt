package com.callalin.platform.ui.store.billing.order.state.interfaces

import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.vendor.NUIVendorHolder

internal interface NUIForceConsumeState {
  // Consumes the purchase at the store and only logs the outcome
  suspend fun handleForceConsume(consumeToken: String) {
    // A failed consume is only logged, not rethrown or retried, so callers never learn whether it
    // succeeded.
    NUIVendorHolder.get.vendor.consumePurchase(consumeToken)
      .onSuccess {
        NUIStoreLog.dd("[Billing] Success to consume at store")
      }
      .onFailure {
        NUIStoreLog.dd("[Billing] Failed to consume at store, error:$it")
      }
  }
}
