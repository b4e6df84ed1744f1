/*
 * Stand-in for the Naver sign-in SDK (com.navercorp.nid), which Maven Central does not serve.
 * Called members only, written from this project's callers. A real sign-in cannot happen here:
 * authentication fails and the state stays "not signed in"; logout works.
 */
package com.navercorp.nid.profile.data

class NidProfileResponse(val profile: Profile?) {
    class Profile(val id: String?, val email: String?)
}
