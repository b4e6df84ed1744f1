package com.callalin.core_ktx.cart

import com.callalin.core.android.NXPApplicationConfigManager

/**
 * The cart (Incart) service of the store.
 */
object NXPCart {
    /** The cart API key of the host app (setting "incartApiKey"). */
    @JvmStatic
    fun getIncartApiKey(): String = NXPApplicationConfigManager.getInstance().getSetting("incartApiKey", "")
}
