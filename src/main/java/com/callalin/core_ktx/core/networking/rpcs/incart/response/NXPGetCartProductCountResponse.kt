/*
 * Holds a cart product count, with 0 as the constructor default.
 */
package com.callalin.core_ktx.core.networking.rpcs.incart.response

data class NXPGetCartProductCountResponse(
    val count: Int = 0
) : NXPIncartResponseBase()
