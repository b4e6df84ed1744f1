package com.callalin.core.requestpostman.constants

/**
 * Tags that say which request an NXToyResult answers.
 */
enum class NXToyRequestTag(val value: Int) {
    Unknown(0),
    EnterToy(1),
    GetPolicyList(2),
    ShowCommunity(3),
    BillingRequestProduct(4),
    BillingPayment(5),
    BillingFinish(6),
    BillingRestore(7)
}
