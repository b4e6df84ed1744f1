package com.callalin.platform.ui.cart

import android.app.Activity
import android.content.Context

/** What a cart needs from the store: its products and a purchase of its items. */
interface NUIStoreDelegate {
    val cartId: String

    fun getProducts(context: Context, productIds: List<String>, callback: (Int, String, String, List<Map<String, Any>>?) -> Unit)

    fun purchase(
        activity: Activity,
        products: List<Map<String, String>>,
        csMeta: String,
        servicePayload: String,
        callback: (Int, String, String) -> Unit,
    )
}
