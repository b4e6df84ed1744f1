package com.callalin.platform.ui.store.model

import com.callalin.platform.ui.store.NUIStoreError

/** A finished snapshot of a transaction, handed to the host. */
class NUIStoreTransaction(
    val status: NUIStoreTransactionStatus,
    val products: List<NUIStoreTransactionProduct>,
    val type: NUIBillingTransactionType,
    val stampId: String,
    val stampToken: String,
    val servicePayload: String,
    val error: NUIStoreError?,
)

/** One product of a transaction. */
class NUIStoreTransactionProduct(
    val productId: String,
    val quantity: Int,
    val productType: NUIProductType = NUIProductType.Consumable,
    val name: String? = null,
    val price: String? = null,
    val discountFlag: String? = null,
    val meta: String? = null,
    val availableQuantity: Int = quantity,
    val multiQuantityEnabled: Boolean = false,
    val restricted: Boolean = false,
) {
    override fun toString() = "NUIStoreTransactionProduct(productId=$productId, quantity=$quantity)"
}
