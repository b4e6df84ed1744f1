package com.callalin.platform.ui.store.model

/**
 * Data structure for store item information.
 *
 * @property itemCode Internal code of the item to purchase
 * @property isPurchasable Whether an item is purchasable
 */
@ConsistentCopyVisibility
data class NUIStoreItem internal constructor(
    val itemCode: String,
    val isPurchasable: Boolean = false
)
