/*
 * Stand-in for the Naver sign-in SDK (com.navercorp.nid), which Maven Central does not serve.
 * Called members only, written from this project's callers. A real sign-in cannot happen here:
 * authentication fails and the state stays "not signed in"; logout works.
 */
package com.navercorp.nid.oauth

import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.profile.NidProfileCallback
import com.navercorp.nid.profile.data.NidProfileResponse

class NidOAuthLogin {
    /** With no sign-in there is no profile to fetch. */
    fun callProfileApi(callback: NidProfileCallback<NidProfileResponse>) {
        callback.onFailure(401, "not signed in")
    }

    /** There is no token to refresh. */
    suspend fun refreshToken(): Boolean = NaverIdLoginSDK.getAccessToken() != null
}
