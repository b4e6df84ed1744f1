package com.callalin.platform.ui.board

/** What the game hands a promotion page: JSON texts, or null for none. */
interface INUIEventBuilderInfo {
    fun getOptionalInfo(): String?
    fun getBillingServicePayload(): String?
    fun getBillingMeta(): String?
}
