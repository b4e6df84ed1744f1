package kr.co.callalin.npaccount.billing

class NXPPaymentProduct {
    var productId: String = ""
    var quantity: Int = 1
    var meta: String = ""

    override fun toString() = "NXPPaymentProduct(productId=$productId, quantity=$quantity)"
}
