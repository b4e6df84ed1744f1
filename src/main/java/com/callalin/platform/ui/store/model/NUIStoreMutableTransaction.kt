package com.callalin.platform.ui.store.model

import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampStatus
import com.callalin.platform.ui.store.NUIStoreError

/** A transaction while its order runs; each state fills in what it learns. */
class NUIStoreMutableTransaction(
    val products: List<NUIStoreTransactionProduct>,
    var type: NUIBillingTransactionType = NUIBillingTransactionType.Inapp,
    val csMeta: String = "",
    val servicePayload: String = "",
    val presentFlag: String? = null,
    val presentMeta: String? = null,
    val inflowPath: String? = null,
    val cartId: String? = null,
) {
    var error: NUIStoreError? = null
    var status: NUIStoreTransactionStatus = NUIStoreTransactionStatus.Initialized
        set(value) {
            field = value
            statusHistories.add(value.name)
        }
    val statusHistories: MutableList<String> = mutableListOf()
    var stampId: String = ""
    var stampToken: String = ""
    var stampPayload: String = ""
    var purchaseData: String = ""
    /** The vendor's token to consume the purchase with. */
    var purchaseToken: String = ""
    var vendorCountryCode: String = ""
    var deliveryStatus: NXPStampStatus? = null

    fun get() = NUIStoreTransaction(status, products, type, stampId, stampToken, servicePayload, error)

    override fun toString() =
        "NUIStoreMutableTransaction(products=$products, status=$status, stampId=$stampId, deliveryStatus=$deliveryStatus, error=$error)"
}
