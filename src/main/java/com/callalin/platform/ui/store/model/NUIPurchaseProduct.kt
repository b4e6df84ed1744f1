package com.callalin.platform.ui.store.model

/** One product of a purchase request. */
class NUIPurchaseProduct {
    var productId: String = ""
    var quantity: Int = 1
    var meta: String = ""

    override fun toString() = "NUIPurchaseProduct(productId=$productId, quantity=$quantity)"
}
