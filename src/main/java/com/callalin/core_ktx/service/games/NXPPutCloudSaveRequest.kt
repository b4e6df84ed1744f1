package com.callalin.core_ktx.service.games

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

/**
 * Stores content as the save file fileKey.
 */
@ExcludeFromDocs
class NXPPutCloudSaveRequest(fileKey: String, content: String) : NXPCloudSaveRequestBase(fileKey) {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.PUT
    override val requestValues: Map<String, Any> = mapOf("data" to content)
}
