/*
 * Deletes one cloud save with DELETE, reusing the base class's hex-encoded file-key path and auth
 * headers.
 */
package com.callalin.core_ktx.service.games

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

@ExcludeFromDocs
class NXPDeleteCloudSaveRequest(fileKey: String) : NXPCloudSaveRequestBase(fileKey){
    /**
     * Only the HTTP method is set here; everything else comes from NXPCloudSaveRequestBase.
     */
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.DELETE
}
