package com.callalin.platform.ui.coupon

/**
 * A coupon pin to redeem, with the order it came from and the character it is for.
 */
data class NUIRedeemCouponInfo @JvmOverloads constructor(
    val orderId: String?,
    val pin: String?,
    val characterName: String = "",
    val worldName: String = "",
    val characterLevel: Int? = null,
    val characterClass: String = "",
    val realmId: String = ""
)
