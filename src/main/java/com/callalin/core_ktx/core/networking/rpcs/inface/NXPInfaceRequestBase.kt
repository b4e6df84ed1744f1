/*
 * Gives gateway requests the NXPRequest defaults for content type, retry count, HTTP method and
 * request values by passing each back to the interface's own implementation.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

abstract class NXPInfaceRequestBase: NXPRequest {
    override val contentType: String
        get() = super.contentType
    override val retryCount: Int
        get() = super.retryCount
    override val httpMethod: NXPHttpMethod
        get() = super.httpMethod
    /**
     * Extra headers are fixed to null rather than delegated, so a subclass needing them overrides
     * this.
     */
    override val additionalHeaders: Map<String, Any>? = null
    override val requestValues: Map<String, Any>?
        get() = super.requestValues
}
