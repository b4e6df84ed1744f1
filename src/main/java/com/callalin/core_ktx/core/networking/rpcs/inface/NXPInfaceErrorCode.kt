/*
 * Maps the two gateway error kinds this layer reports to their integer codes.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface

internal enum class NXPInfaceErrorCode (val code: Int) {
    Unauthorized(401),
    InfaceGatewayNotReached(10404)
}
