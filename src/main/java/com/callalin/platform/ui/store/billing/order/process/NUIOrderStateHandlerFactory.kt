/*
 * Picks the order state handler for a transaction. The real handler is always created, and it is
 * wrapped in the step-through debug proxy only when a debug activity is set.
 */
package com.callalin.platform.ui.store.billing.order.process

import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction

/**
 * NUIOrderState Handler 생성
 */
internal class NUIOrderStateHandlerFactory {
    companion object {
        /**
         * 디버깅 플래그에 따라서 적절한 Handler를 생성하여 반환
         */
        fun create(transaction: NUIStoreMutableTransaction, requestAPIType: String): NUIOrderStateHandler {
            return transaction.run {
                // The check happens only when the handler is created, so setting a debug activity
                // later does not add the proxy to this flow.
                val isDebugging = NUIStore.activityForDebug != null
                val handler: NUIOrderStateHandler = NUIOrderRealStateHandler(this, requestAPIType)

                if (isDebugging) NUIOrderProxyStateHandler(handler) else handler
            }

        }
    }
}
