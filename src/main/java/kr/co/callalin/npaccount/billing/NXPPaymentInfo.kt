package kr.co.callalin.npaccount.billing

import com.callalin.platform.ui.store.model.NUIPurchaseParams
import com.callalin.platform.ui.store.model.NUIPurchaseProduct

/** A payment of one product, as the host asks for it. */
class NXPPaymentInfo(
    var productId: String,
    var csMeta: String? = null,
    var servicePayload: String? = null,
) {
    fun createPaymentParams(): NUIPurchaseParams =
        NUIPurchaseParams.Builder(listOf(NUIPurchaseProduct().apply { productId = this@NXPPaymentInfo.productId }), csMeta, servicePayload).build()
}

/** A payment of several products with their quantities and the gift and inflow fields. */
class NXPPaymentInfoV2(
    var products: List<NXPPaymentProduct>,
    var csMeta: String? = null,
    var servicePayload: String? = null,
    var presentFlag: String? = null,
    var presentMeta: String? = null,
    var inflowPath: String? = null,
) {
    fun createPaymentParams(): NUIPurchaseParams = NUIPurchaseParams.Builder(
        products.map { p -> NUIPurchaseProduct().apply { productId = p.productId; quantity = p.quantity; meta = p.meta } },
        csMeta, servicePayload, presentFlag, presentMeta, inflowPath = inflowPath,
    ).build()
}
