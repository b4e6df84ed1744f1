package kr.co.callalin.npaccount.push

import com.callalin.core.push.NXPPolicy
import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.ui.push.NUIPushPolicies

/** Reads the user's push choices (ad and night pushes). */
class NXPGetPushPolicyRequest : NXToyRequest("/sdk/push/policy/get", NXPPushPolicyResult::class.java)

/** Stores the user's push choices. */
class NXPSetPushPolicyRequest(pushPolicies: NUIPushPolicies) : NXToyRequest("/sdk/push/policy/set", NXPPushPolicyResult::class.java) {
    init {
        pushPolicies.getAdPolicy()?.let { body["ad"] = mapOf("enable" to it.enable) }
        pushPolicies.getNightPolicy()?.let { body["night"] = mapOf("enable" to it.enable) }
    }
}

class NXPPushPolicyResult : NXToyResult() {
    @JvmField var result: NUIPushPolicies? = null
}

/** Lists the user's policies (phone number, email, ad, night ad...) with their terms. */
class NXPGetPolicyListRequest : NXToyRequest("/sdk/policy/list", NXPPolicyListResult::class.java)

class NXPPolicyListResult : NXToyResult() {
    @JvmField var result: List<NXPPolicy>? = null
}
