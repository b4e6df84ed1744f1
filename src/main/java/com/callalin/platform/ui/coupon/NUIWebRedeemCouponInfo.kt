package com.callalin.platform.ui.coupon

/**
 * The character shown on the coupon redemption web page; null fields are left out of the page URL.
 */
data class NUIWebRedeemCouponInfo @JvmOverloads constructor(
    val characterName: String? = null,
    val worldName: String? = null,
    val regionId: String? = null,
    val regionName: String? = null,
    val realmId: String? = null,
    val characterClass: String? = null,
    val characterLevel: Int? = null
)
