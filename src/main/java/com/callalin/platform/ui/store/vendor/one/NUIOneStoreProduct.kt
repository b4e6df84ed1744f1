package com.callalin.platform.ui.store.vendor.one

import com.gaa.sdk.iap.ProductDetail
import com.gaa.sdk.iap.PurchaseData
import com.callalin.platform.ui.store.vendor.common.NUIVendorOwnedPurchase
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct

internal class NUIOneStoreProduct(val detail: ProductDetail) : NUIVendorProduct {
    override val productId: String get() = detail.productId
}

internal class NUIOneStorePurchase(val purchase: PurchaseData, val storeInfo: String?) : NUIVendorOwnedPurchase {
    override val productId: String get() = purchase.productId
    override val purchaseToken: String get() = purchase.purchaseToken
    override val purchaseData: String get() = purchase.toString()

    override fun toString() = "NUIOneStorePurchase($purchase, storeInfo=$storeInfo)"
}
