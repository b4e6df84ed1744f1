package com.callalin.platform.ui.store.billing.order.state.interfaces

import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus

/**
 * One state of an order; process() runs this state's step for the transaction and may suspend.
 */
interface NUIOrderState {
    val transaction: NUIStoreMutableTransaction

    val status: NUIStoreTransactionStatus

    suspend fun process()

    /**
     * State name of transaction in current order.
     * @return Displays the name of the state in the current order.
     */
    fun getStateName(): String = javaClass.simpleName
}
