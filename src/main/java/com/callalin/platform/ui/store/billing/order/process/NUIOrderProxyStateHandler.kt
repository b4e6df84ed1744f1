/*
 * Wraps another order state handler so a person can step through an order flow while a debug
 * activity is set. Before each state, a dialog shows the state name and waits for an answer. YES
 * passes the state to the wrapped handler. NO marks the shared transaction Failed and throws,
 * which ends the flow. After that, processFail ignores further fail states.
 */
package com.callalin.platform.ui.store.billing.order.process

import android.app.AlertDialog
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.billing.order.state.isFailState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Proxy NUIOrderStateHandler for debug
 */
internal class NUIOrderProxyStateHandler(
    private val handler: NUIOrderStateHandler
): NUIOrderStateHandler {

    override val transaction: NUIStoreMutableTransaction = handler.transaction

    /**
     * Returns true at once when there is no debug activity. Otherwise the coroutine stays
     * suspended until a button is tapped, because the dialog cannot be dismissed by back or
     * outside touch.
     */
    private suspend fun checkContinue(title: String, visibleNoButton: Boolean): Boolean {
        val activity = NUIStore.activityForDebug ?: return true

        return suspendCancellableCoroutine { cont ->
            AlertDialog.Builder(activity).apply {
                setTitle(title)
                setMessage("Continue?")
                setCancelable(false)

                if (visibleNoButton) {
                    setNegativeButton("NO") { _, _ -> cont.resume(false) }
                }
                setPositiveButton("YES") { _, _ -> cont.resume(true) }
            }.show()
        }
    }

    override suspend fun process(state: NUIOrderState) {
        val isFailState = state.isFailState

        var title =
            if (isFailState)
                state.getStateName()
            else
                state.getStateName()

        // For a fail state that has an error, the error code is appended, so the title reads as
        // the state name followed by "(code)".
        if (isFailState) {
            transaction.error?.let { error ->
                title += "(${error.code})"
            }
        }

        // Fail states get no NO button, so a failure can only be let through, not force-stopped.
        val isContinue = checkContinue(title, !isFailState)
        if (isContinue) {
            handler.process(state)
        }
        else {
            // Failed is set before throwing so that processFail skips any later fail states for
            // this transaction.
            transaction.status = NUIStoreTransactionStatus.Failed
            throw NUIStoreErrors.billingInvalidTransactionStateError("force stop in debug mode.")
        }
    }

    override suspend fun processFail(state: NUIOrderState) {
        val status = transaction.status
        // Already Failed here means a NO answer stopped the flow, so a second dialog is not shown.
        if (status != NUIStoreTransactionStatus.Failed) {
            process(state)
        }
    }
}
