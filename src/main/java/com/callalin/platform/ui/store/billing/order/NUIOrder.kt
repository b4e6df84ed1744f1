package com.callalin.platform.ui.store.billing.order

import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.billing.order.process.NUIOrderStateHandlerFactory
import com.callalin.platform.ui.store.billing.order.state.NUIOrderFailState
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.billing.order.state.isFailState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction

/**
 * Runs the states of one transaction in order through its state handler. The first state that
 * fails stops the order: its error is kept on the transaction and a fail state is processed.
 */
internal class NUIOrder(
    private val transaction: NUIStoreMutableTransaction,
    private val requestAPIType: RequestAPIType,
) {
    enum class RequestAPIType { Purchase, Restore, StampRestore }

    suspend fun process(states: () -> List<NUIOrderState>) {
        val handler = NUIOrderStateHandlerFactory.create(transaction, requestAPIType.name)
        for (state in states()) {
            try {
                if (state.isFailState) handler.processFail(state) else handler.process(state)
            } catch (e: NUIStoreError) {
                transaction.error = e
                handler.processFail(NUIOrderFailState(transaction))
                return
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                transaction.error = NUIStoreErrors.vendorUnhandledError(e.toString())
                handler.processFail(NUIOrderFailState(transaction))
                return
            }
        }
    }
}
