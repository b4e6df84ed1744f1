/*
 * Stand-in for the Naver sign-in SDK (com.navercorp.nid), which Maven Central does not serve.
 * Called members only, written from this project's callers. A real sign-in cannot happen here:
 * authentication fails and the state stays "not signed in"; logout works.
 */
package com.navercorp.nid.profile

interface NidProfileCallback<T> {
    fun onSuccess(result: T)
    fun onFailure(httpStatus: Int, message: String)
    fun onError(errorCode: Int, message: String)
}
