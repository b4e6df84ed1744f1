package com.callalin.platform.ui.store

import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus

/** Hears each order state before and after it runs. */
internal object NUIStoreBillingProcessor {
    fun willProcess(status: NUIStoreTransactionStatus, transaction: NUIStoreTransaction) {
        NUIStoreLog.dd("[Billing] will process $status, stampId:${transaction.stampId}")
    }

    fun didProcess(status: NUIStoreTransactionStatus, transaction: NUIStoreTransaction) {
        NUIStoreLog.dd("[Billing] did process $status, stampId:${transaction.stampId}")
    }
}
