/*
 * Restores the transactions in a list from front to back, each through an NUIOrder built from the
 * restore state list.
 */
package com.callalin.platform.ui.store.billing.restore

import com.callalin.platform.ui.store.billing.order.NUIOrder
import com.callalin.platform.ui.store.billing.order.NUIOrderStateFactory
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction

class NUICommonRestoreHelper {
    internal suspend fun resolveTransactions(mutableTransactions : MutableList<NUIStoreMutableTransaction>) {
        // Takes each transaction off the front of the list and restores it in order
        while (mutableTransactions.isNotEmpty()) {
            // Removing before processing shrinks the caller's list in place, so it is empty once
            // the loop ends.
            val transaction = mutableTransactions.removeAt(0)
            val order = NUIOrder(transaction, NUIOrder.RequestAPIType.Restore)
            order.process {
                NUIOrderStateFactory.getRestoreList(transaction = transaction)
            }
        }
    }
}
