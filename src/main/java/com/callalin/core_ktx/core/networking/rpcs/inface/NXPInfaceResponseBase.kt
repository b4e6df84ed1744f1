/*
 * Gateway response base whose decryption flag and both JSON serialization methods pass straight
 * through to NXPResponse's default implementations.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

abstract class NXPInfaceResponseBase: NXPResponse {
    override fun isNeedDecryption(): Boolean = super.isNeedDecryption()

    override fun toJsonString(): String {
        return super.toJsonString()
    }

    override fun toJsonString(withFormat: Boolean): String {
        return super.toJsonString(withFormat)
    }
}
