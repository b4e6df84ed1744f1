/*
 * Stand-in for the Naver sign-in SDK (com.navercorp.nid), which Maven Central does not serve.
 * Called members only, written from this project's callers. A real sign-in cannot happen here:
 * authentication fails and the state stays "not signed in"; logout works.
 */
package com.navercorp.nid.oauth

enum class NidOAuthErrorCode(val code: String) {
    NONE("none"),
    SERVICE_UNAVAILABLE("service_unavailable"),
    CLIENT_USER_CANCEL("user_cancel"),
    SERVER_ERROR_ACCESS_DENIED("access_denied"),
    ACTIVITY_IS_SINGLE_TASK("activity_is_single_task"),
}
