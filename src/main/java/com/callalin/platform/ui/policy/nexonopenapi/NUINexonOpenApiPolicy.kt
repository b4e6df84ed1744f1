package com.callalin.platform.ui.policy.nexonopenapi

import android.app.Activity
import android.content.Context
import com.callalin.core.push.NXPPolicy
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.auth.NXPUpdatedUser
import com.callalin.platform.ui.auth.onUpdateUser
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.ui.auth.terms.NXPTermsManager
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.policy.NXPPolicyManager
import com.callalin.platform.ui.policy.nexonopenapi.model.NUINexonOpenApiEnable
import kotlinx.coroutines.suspendCancellableCoroutine
import kr.co.callalin.npaccount.auth.result.NXPPolicyResult
import kotlin.coroutines.resume

/**
 * The open-API policy of the signed-in user on the policy server. Turning it on from a screen
 * first asks for the policy's terms the user has not agreed to yet.
 */
class NUINexonOpenApiPolicy {

    suspend fun getPolicy(context: Context, policyManager: NXPPolicyManager): Result<NUINexonOpenApiEnable> =
        call { policyManager.getPolicy(POLICY_TYPE_OPEN_API, it) }.map(::toEnable)

    suspend fun enablePolicy(activity: Activity, policyManager: NXPPolicyManager): Result<NUINexonOpenApiEnable> {
        val policy = call { policyManager.getPolicy(POLICY_TYPE_OPEN_API, it) }.getOrElse { return Result.failure(it) }
        val terms = policy?.termsList.orEmpty()
        if (terms.any { it.isAgree == 0 }) {
            val agreed = suspendCancellableCoroutine { continuation ->
                NXPTermsManager.getInstance().checkAdditionalTermsFromEnterToy(activity, terms, { result ->
                    if (continuation.isActive) continuation.resume(result)
                }) { npToken ->
                    // Agreeing gives the user a new token, which later requests must carry.
                    NXToySessionManager.getInstance().onUpdateUser(NXPUpdatedUser.Builder().setNpToken(npToken).build())
                }
            }
            if (agreed.errorCode != NXToyErrorCode.SUCCESS.code) return Result.failure(toError(agreed))
        }
        return call { policyManager.setPolicy(POLICY_TYPE_OPEN_API, STATUS_ON, it) }.map(::toEnable)
    }

    suspend fun disablePolicy(activity: Activity, policyManager: NXPPolicyManager): Result<NUINexonOpenApiEnable> =
        call { policyManager.setPolicy(POLICY_TYPE_OPEN_API, STATUS_OFF, it) }.map(::toEnable)

    suspend fun enablePolicyDirectly(context: Context): Result<NUINexonOpenApiEnable> =
        call { NXPPolicyManager.getInstance().setPolicy(POLICY_TYPE_OPEN_API, STATUS_ON, it) }.map(::toEnable)

    suspend fun disablePolicyDirectly(context: Context): Result<NUINexonOpenApiEnable> =
        call { NXPPolicyManager.getInstance().setPolicy(POLICY_TYPE_OPEN_API, STATUS_OFF, it) }.map(::toEnable)

    private fun toEnable(policy: NXPPolicy?) = NUINexonOpenApiEnable(policy?.let { it.status == STATUS_ON })

    private fun toError(result: NXToyResult) =
        NUIError(result.errorCode, result.errorText.orEmpty(), result.errorDetail.orEmpty())

    private suspend fun call(request: ((NXToyResult) -> Unit) -> Unit): Result<NXPPolicy?> =
        suspendCancellableCoroutine { continuation ->
            request { result ->
                if (continuation.isActive) continuation.resume(
                    if (result.errorCode != NXToyErrorCode.SUCCESS.code) Result.failure(toError(result))
                    else Result.success((result as? NXPPolicyResult)?.result)
                )
            }
        }

    companion object {
        /** The policy type of the open API on the policy server. */
        const val POLICY_TYPE_OPEN_API = 6
        private const val STATUS_ON = 1
        private const val STATUS_OFF = 2
    }
}
