/*
 * Runs each order state for real and logs every step under a per-flow serial number. For each
 * state, process sends a WILL log to NXLog and calls the billing processor's willProcess. It then
 * runs the state and copies its status into the transaction. Last, it sends a DID log and calls
 * didProcess. processFail treats fail states exactly like ordinary ones.
 */
package com.callalin.platform.ui.store.billing.order.process

import com.callalin.core_ktx.core.extensions.base64EncodeStr
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.stat.NXPNXLog
import com.callalin.platform.ui.store.NUIStoreBillingProcessor
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction

/**
 * NUIOrderState 실제 오더플로우 처리 객체
 */
internal class NUIOrderRealStateHandler(
    override var transaction: NUIStoreMutableTransaction,
    val requestAPIType: String,
) : NUIOrderStateHandler {

    /**
     * The counter is shared by every handler instance and starts at 1111. The first handler gets
     * 1111, the next 1112, and so on.
     */
    private companion object {
        private var globalSerialNumberCounter: UInt = 1111u

        fun generateSerialNumber(): UInt {
            val nextSerialNumber = globalSerialNumberCounter
            globalSerialNumberCounter += 1u
            return nextSerialNumber
        }

    }

    /**
     * 구매 Flow의 시리얼 번호
     */
    private val loggerSerialNumber: UInt = generateSerialNumber()

    private fun getOrNA(value: String?): String {
        return value ?: "N/A"
    }

    /**
     * Builds one map per product and one for the transaction, then sends them as a single JSON
     * string under the event name TOY_Billing_Order. Optional text fields fall back to "N/A".
     */
    private fun sendNXLog(processState: String) {
        val productsMap = transaction.products.map { product ->
            mapOf(
                "product_id" to product.productId,
                "quantity" to product.quantity,
                "product_name" to getOrNA(product.name),
                "price" to getOrNA(product.price),
                "discount_flag" to getOrNA(product.discountFlag),
                "product_meta" to getOrNA(product.meta),
                "product_type" to product.productType.rawValue,
                "available_quantity" to product.availableQuantity.toString(),
                "multi_quantity_enabled" to product.multiQuantityEnabled.toString(),
                "restricted" to product.restricted.toString()
            )
        }

        val error = transaction.error
        // The underlying error is turned to text and Base64-encoded, and it becomes "" when
        // absent.
        val underlyingError = error?.underlyingError?.toString()?.base64EncodeStr()

        val transactionMap = mapOf(
            "request_sdk_api" to requestAPIType,
            "serial_order_number" to loggerSerialNumber.toString(),
            "product_array" to productsMap,
            "process_state" to processState,
            "transaction_type" to transaction.type.toString(),
            "transaction_status_label" to transaction.status.name,
            "transaction_status_timeline" to transaction.statusHistories,
            "stamp_id" to transaction.stampId,
            "purchase_data" to transaction.purchaseData,
            "stamp_payload" to transaction.stampPayload,
            "game_meta" to transaction.csMeta,
            "service_payload" to transaction.servicePayload,
            "present_flag" to getOrNA(transaction.presentFlag),
            "present_meta" to getOrNA(transaction.presentMeta),
            "inflow_path" to getOrNA(transaction.inflowPath),
            "cart_id" to getOrNA(transaction.cartId),
            "vendor_country_code" to transaction.vendorCountryCode,
            "error_code" to (error?.code ?: 0),
            "error_message" to (error?.errorDescription ?: ""),
            "failure_reason" to (error?.failureReason ?: ""),
            "underlying_error" to (underlyingError ?: "")
        )

        NXPNXLog.sendNXLog("TOY_Billing_Order", NXPJsonUtil.toJsonString(transactionMap))
    }

    override suspend fun process(state: NUIOrderState) {
        NUIStoreLog.dd("[Billing#${this.loggerSerialNumber}] ${state.getStateName()} will process.")

        NUIStoreLog.dd("transaction:$transaction")

        sendNXLog("WILL_${state.getStateName()}")

        NUIStoreBillingProcessor.willProcess(state.status, transaction.get())

        // If state.process throws, the status is not copied. No DID log is sent and didProcess is
        // not called.
        state.process()
        transaction.status = state.status

        NUIStoreLog.dd("[Billing#${this.loggerSerialNumber}] ${state.getStateName()} did process.")

        sendNXLog("DID_${state.getStateName()}")

        NUIStoreBillingProcessor.didProcess(state.status, transaction.get())
    }

    /**
     * No Failed-status check happens here, so every fail state is processed and logged.
     */
    override suspend fun processFail(state: NUIOrderState) {
        this.process(state)
    }
}
