/*
 * Maps coupon outcomes to integer codes: 0 for success, 67000 for invalid parameters.
 */
package com.callalin.platform.ui.coupon

internal enum class NUICouponErrorCode(val rawValue: Int) {
    Success(0),
    InvalidParameter(67000)
}
