package com.callalin.platform.ui.store.billing.order.process

import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction

/**
 * NUIOrderState 실제 오더플로우 처리 인터페이스
 */
internal interface NUIOrderStateHandler {

    /**
     * The proxy exposes the wrapped handler's transaction, so both work on one object unless the
     * real handler's transaction is reassigned.
     */
    val transaction: NUIStoreMutableTransaction

    /**
     * Transaction 진행상태(state)를 처리
     */
    suspend fun process(state: NUIOrderState)

    /**
     * Transaction 진행 중 실패 상태(state)를 처리
     */
    suspend fun processFail(state: NUIOrderState)
}
