package com.callalin.platform.ui.store.vendor.samsung

import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo
import com.callalin.platform.ui.store.vendor.common.NUIVendorOwnedPurchase
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase

internal class NUISamsungStoreProduct(val product: ProductVo) : NUIVendorProduct {
    override val productId: String get() = product.itemId
}

internal class NUISamsungStorePurchase(val purchase: PurchaseVo) : NUIVendorPurchase {
    override val productId: String get() = purchase.itemId
    override val purchaseToken: String get() = purchase.purchaseId
    override val purchaseData: String get() = purchase.dump()
}

internal class NUISamsungStoreOwnedPurchase(val owned: OwnedProductVo) : NUIVendorOwnedPurchase {
    override val productId: String get() = owned.itemId
    override val purchaseToken: String get() = owned.purchaseId
    override val purchaseData: String get() = owned.toString()
}
