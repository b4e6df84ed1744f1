/*
 * Base for community RPC requests: each instance reads the Community server URL from the
 * application config when it is constructed, and starts with its own empty mutable header map and
 * no additional headers.
 */
package com.callalin.core_ktx.core.networking.rpcs.community.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

abstract class NXPCommunityRequestBase : NXPRequest {
    override val baseUrl: String = NXPApplicationConfigManager.getInstance().getServerURL(
        NXPApplicationConfigInterface.ServerType.Community
    )
    override val headers: MutableMap<String, Any> = mutableMapOf()
    override val additionalHeaders: Map<String, Any> = emptyMap()
}
