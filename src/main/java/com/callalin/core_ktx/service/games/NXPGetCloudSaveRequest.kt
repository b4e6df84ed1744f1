package com.callalin.core_ktx.service.games

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

/**
 * Loads the save file fileKey.
 */
@ExcludeFromDocs
class NXPGetCloudSaveRequest(fileKey: String) : NXPCloudSaveRequestBase(fileKey) {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET
}
