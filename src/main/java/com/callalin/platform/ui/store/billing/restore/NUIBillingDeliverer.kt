/*
 * Restores and delivers queued transactions one at a time, calling run again after each success.
 * Each popped transaction goes through an NUIOrder built from the delivery state list, and its
 * deliveryStatus then picks the branch: Refund drops it, Finished keeps it and continues, and any
 * other status stops the loop. On stop, every transaction still queued is processed with a
 * force-stop error that wraps the failed transaction's error. Both the queue and the result list
 * are changed in place as this runs.
 */
package com.callalin.platform.ui.store.billing.restore

import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampStatus
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.billing.order.NUIOrder
import com.callalin.platform.ui.store.billing.order.NUIOrderStateFactory
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import java.util.LinkedList

class NUIBillingDeliverer(
    private val untreatedTransactions: LinkedList<NUIStoreMutableTransaction>,
) {
    /**
     * Shared by all the recursive calls; the same list is returned when the queue empties or a
     * delivery stops.
     */
    private val resultTransactions = mutableListOf<NUIStoreMutableTransaction>()

    suspend fun run(): List<NUIStoreMutableTransaction> {
        if (untreatedTransactions.isEmpty()) {
            return resultTransactions
        }

        // pop takes from the head, so transactions are handled in queue order, and each Refund or
        // Finished adds one recursion level.
        val transaction = untreatedTransactions.pop()
        val order = NUIOrder(transaction, NUIOrder.RequestAPIType.StampRestore)
        order.process {
            NUIOrderStateFactory.getDeliveryList(transaction)
        }

        // Read after process, so it holds the status the delivery states left.
        when (transaction.deliveryStatus) {
            NXPStampStatus.Refund -> {
                // Refunded transactions are left out of the result
                return run()
            }

            NXPStampStatus.Finished -> {
                resultTransactions.add(transaction)
                return run()
            }

            else -> {
                resultTransactions.add(transaction)

                // These were never popped, so they are also added below. Example: queue A, B, C
                // with A Finished and B failing gives A, B, C, where C carries B's error.
                untreatedTransactions.forEach {
                    val order = NUIOrder(it, NUIOrder.RequestAPIType.StampRestore)

                    // Under the situation where all transactions are not processed,
                    // set the last error for the remaining transactions.
                    val error = NUIStoreErrors.innerCheckDeliveryForceStopError(
                        "Tracker deactivated. please try again later.",
                        transaction.error,
                    )
                    order.process {
                        NUIOrderStateFactory.getDeliveryList(
                            transaction = it,
                            error = error,
                        )
                    }
                }
                resultTransactions.addAll(untreatedTransactions)
                return resultTransactions
            }
        }
    }

    //Order of restore and delivery processing, finish at first restore + delivery error
    suspend fun start(): List<NUIStoreMutableTransaction> {
        return run()
    }
}
