/*
 * Community response types inherit decryption checks and JSON output from here, each delegated to
 * NXPResponseHelper with the concrete subclass instance.
 */
package com.callalin.core_ktx.core.networking.rpcs.community.response

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.NXPResponseHelper

/**
 * Base class for community module responses.
 */
abstract class NXPCommunityResponseBase : NXPResponse {
    override fun isNeedDecryption(): Boolean = NXPResponseHelper.isDecryptable(this)

    override fun toJsonString(): String =
        NXPResponseHelper.toCompactJsonString(this)

    /**
     * The flag selects pretty-printed or unformatted output through the helper.
     */
    override fun toJsonString(isPrettyPrint: Boolean): String =
        NXPResponseHelper.toJsonStringWithFormat(this, isPrettyPrint)
}
