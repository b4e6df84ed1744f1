/*
 * Holds one cart entry: product ID, quantity and optional, mutable meta text.
 */
package kr.co.callalin.npaccount.cart

data class NPCartItem (
    val productId: String,
    val quantity: Int,
    var meta: String? = null,
)
