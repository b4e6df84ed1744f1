package com.callalin.platform.ui.store.billing.order

import android.app.Activity
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.billing.order.state.NUIOrderCheckDeliveryState
import com.callalin.platform.ui.store.billing.order.state.NUIOrderConsumeState
import com.callalin.platform.ui.store.billing.order.state.NUIOrderFailState
import com.callalin.platform.ui.store.billing.order.state.NUIOrderIssueState
import com.callalin.platform.ui.store.billing.order.state.NUIOrderVendorPurchaseState
import com.callalin.platform.ui.store.billing.order.state.NUIOrderVerifyState
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction

/** The states each kind of order runs, in order. */
internal object NUIOrderStateFactory {
    /** Issue a stamp, pay at the market, have the server verify and deliver, consume, check delivery. */
    fun getPurchaseList(transaction: NUIStoreMutableTransaction, activity: Activity): List<NUIOrderState> = listOf(
        NUIOrderIssueState(transaction),
        NUIOrderVendorPurchaseState(transaction, activity),
        NUIOrderVerifyState(transaction),
        NUIOrderConsumeState(transaction),
        NUIOrderCheckDeliveryState(transaction),
    )

    /** A purchase the market holds paid but unconsumed: have the server verify and deliver it, then consume. */
    fun getRestoreList(transaction: NUIStoreMutableTransaction): List<NUIOrderState> = listOf(
        NUIOrderVerifyState(transaction),
        NUIOrderConsumeState(transaction),
    )

    /** A stamp the server holds: check its delivery, or mark it failed with [error]. */
    fun getDeliveryList(transaction: NUIStoreMutableTransaction, error: NUIStoreError? = null): List<NUIOrderState> =
        if (error != null) listOf(NUIOrderFailState(transaction, error)) else listOf(NUIOrderCheckDeliveryState(transaction))
}
