/*
 * Builds a GET request for one gid's entry on the G-Table server: the gid becomes a path variable
 * with a .json suffix, assembledPaths forms the path, and no headers or body are sent.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.gtable.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.assembledPaths
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestBase

/**
 * G-Table 에서 gid 에 해당하는 정보를 가져오는 요청.
 */
class NXPGtableRequest(gid: String) : NXPInfaceRequestBase() {
    override val baseUrl: String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Gtable)
    /**
     * For gid "abc" this gives the pair ("gid", "abc.json").
     */
    override val pathVariable: List<Pair<String, String>> = listOf("gid" to "$gid.json")
    /**
     * Set once at construction, after pathVariable above is already initialized.
     */
    override val path: String = "/${assembledPaths()}"
    /**
     * Each read returns a new empty map.
     */
    override val headers: Map<String, Any>
        get() = mutableMapOf()
    override val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.GET
    override val requestValues: Map<String, Any>? = null
}
