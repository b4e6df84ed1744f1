/*
 * Connects listener-based callers to a suspend-style use case for an open-API terms policy. Each
 * public method launches its own coroutine on the main dispatcher and awaits a Result from the one
 * shared use case. It then reports back through a listener. getPolicy turns the Result into an
 * (error, enabled) pair. setPolicy and setPolicyDirectly pass theirs through toNXToyResult to
 * build a legacy result object. Any failure that is not an NUIError is logged and replaced with a
 * not-eligible-for-feature code and a localized message.
 */
package com.callalin.platform.ui.policy.openapi

import android.app.Activity
import android.content.Context
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Policy
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.ui.R
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.policy.NXPPolicyManager
import com.callalin.platform.ui.policy.nexonopenapi.NUINexonOpenApiPolicy
import com.callalin.platform.ui.policy.nexonopenapi.model.NUINexonOpenApiEnable
import com.callalin.platform.ui.util.NUILocaleManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * OpenAPI 약관을 처리하는 클래스임.
 */
@ExcludeFromDocs
class NPNexonOpenApiPolicy {
    /**
     * OpenAPI 약관에 관한 기능을 사용하는 객체임.
     */
    private val useCase = NUINexonOpenApiPolicy()

    /**
     * OpenAPI 약관 상태를 받는 리스너임.
     */
    interface GetNexonOpenApiPolicyListener {
        /**
         * 서버로부터 응답받은 결과임.\n
         * OpenAPI 약관 상태를 받지 못했을 때, 전달된 error는 null이 아님.
         *
         * @param error 에러 정보임.
         * @param enable OpenAPI 사용 상태임.
         */
        fun onResult(error: NUIError?, enable: Boolean?)
    }

    /**
     * 서비스 약관 처리 결과를 전달받음.
     *
     * @param context Toy SDK를 사용할 수 있는 기능을 가지고 있는 Context 객체임.
     * @param listener 결과를 전달받음.
     */
    fun getPolicy(context: Context, listener: GetNexonOpenApiPolicyListener) {
        // A new scope is built on every call and no job is kept, so this work cannot be cancelled
        // from here. The listener is called on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            val result = useCase.getPolicy(context, NXPPolicyManager.getInstance())
            if (result.isSuccess) {
                // A success without a value reports a null state.
                listener.onResult(null, result.getOrNull()?.state)
            } else {
                val e = result.exceptionOrNull()
                // An NUIError from the use case is passed on unchanged. Any other exception,
                // including a null one, goes to the else branch.
                val error = when (e) {
                    is NUIError -> {
                        e
                    }

                    else -> {
                        ToyLog.e(
                            Policy.OPEN_API,
                            "Unknown Error $e"
                        )
                        // The fallback has an empty detail string. The code and the localized
                        // message tell the caller the feature is unavailable.
                        NUIError(
                            NXToyErrorCode.CODE_POLICY_SETTING_NOT_ELIGIBLE_FOR_FEATURE.code,
                            NUILocaleManager.localizedContext(context).getString(R.string.npres_policy_terms_not_using_msg),
                            ""
                        )
                    }
                }

                // On failure the enable value is always null, so callers can branch on whether
                // error is non-null.
                listener.onResult(error, null)
            }
        }
    }

    /**
     * If enable is true, the policy is switched on through the policy manager instance; if false,
     * it is switched off. Either way the activity is passed to the use case.
     */
    fun setPolicy(activity: Activity, enable: Boolean, listener: NUILegacyListener) {
        CoroutineScope(Dispatchers.Main).launch {
            val result = if (enable) {
                useCase.enablePolicy(activity, NXPPolicyManager.getInstance())
            } else {
                useCase.disablePolicy(activity, NXPPolicyManager.getInstance())
            }

            // Success becomes code 0 with empty strings, so the enable value the use case returned
            // does not reach the listener.
            listener.onResult(toNXToyResult(result, activity))
        }
    }

    /**
     * Works like setPolicy but calls the direct use-case variants, which take only a Context and
     * no policy manager.
     */
    fun setPolicyDirectly(context: Context, enable: Boolean, listener: NUILegacyListener) {
        CoroutineScope(Dispatchers.Main).launch {
            val result = if (enable) {
                useCase.enablePolicyDirectly(context)
            } else {
                useCase.disablePolicyDirectly(context)
            }

            listener.onResult(toNXToyResult(result, context))
        }
    }

    /**
     * 결과를 전달할 때 [NXToyResult]로 변환함.
     */
    private fun toNXToyResult(
        result: Result<NUINexonOpenApiEnable>,
        context: Context
    ) =
        result.fold(
            onSuccess = {
                NXToyResult(0, "", "")
            },
            onFailure = { e ->
                when (e) {
                    is NUIError -> {
                        // The error's code, message and detail are copied into the result as they
                        // are.
                        NXToyResult(e.code, e.message, e.detail)
                    }

                    else -> {
                        ToyLog.e(
                            Policy.OPEN_API,
                            "Unknown Error $e"
                        )
                        // Unlike the NUIError branch, no detail is passed here. The code and
                        // localized message are the same ones getPolicy uses for unknown errors.
                        NXToyResult(
                            NXToyErrorCode.CODE_POLICY_SETTING_NOT_ELIGIBLE_FOR_FEATURE.code,
                            NUILocaleManager.localizedContext(context).getString(R.string.npres_policy_terms_not_using_msg)
                        )
                    }
                }
            }
        )
}
