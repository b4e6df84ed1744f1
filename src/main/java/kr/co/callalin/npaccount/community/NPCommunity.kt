package kr.co.callalin.npaccount.community

import android.app.Activity
import android.content.Context

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.platform.ui.R
import com.callalin.platform.ui.community.NUICommunity
import com.callalin.platform.ui.community.NUICommunityDialog
import com.callalin.platform.ui.util.NUILocaleManager

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.board.result.NXPCommunityAlarmInfoResult
import kr.co.callalin.npaccount.listener.NPBannerClickListener
import kr.co.callalin.npaccount.listener.NPCloseListener
import kr.co.callalin.npaccount.listener.NXPCommunityAlarmInfoListener
import kr.co.callalin.toy.listener.NPListener

class NPCommunity {

    companion object {
        /**
         * Listeners live in the companion, so each showCommunity call replaces the previous
         * caller's listeners for all open dialogs.
         */
        private var closeListener: NPCloseListener? = null
        /**
         * lateinit: if alarmInfoCallback fires before getCommunityAlarmInfo has run, reading this
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var alarmInfoListener: NXPCommunityAlarmInfoListener
        private var failedListener: NPListener? = null
        private var bannerClickListener: NPBannerClickListener? = null

        /**
         * These callbacks read the listener fields when invoked, so events always go to the most
         * recently registered listener.
         */
        private val bannerClickCallback: (String) -> Unit = { meta ->
            bannerClickListener?.onClickBanner(meta)
        }

        private val closeCallback: (String, Int) -> Unit = { screenName, requestTag ->
            closeListener?.onClose(NXToyCloseResult().apply {
                this.screenName = screenName
                this.requestTag = requestTag
            })
        }

        private val alarmInfoCallback: (Int, NXPError?) -> Unit = { newRecordNum, err ->
            val result = if (err != null) {
                NXPCommunityAlarmInfoResult(err.errorCode, err.errorText, err.errorDetail)
            } else {
                NXPCommunityAlarmInfoResult().apply {
                    this.result.newRecordNum = newRecordNum
                }
            }
            alarmInfoListener.onResult(result)
        }

        // Client-side error codes below 100 are offset into the community error range.
        private fun convertForClientErrorCode(nxpError: NXPError): Int {
            // For example, code 5 becomes COMMUNITY_NOT_AVAILABLE.code + 5; negative codes are
            // offset too, while 100 and above pass through.
            return if (nxpError.errorCode < 100)
                NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.code + nxpError.errorCode
            else
                nxpError.errorCode
        }

        private fun failedCallback(context: Context): (NXPError) -> Unit {
            return { nxpError ->
                failedListener?.onResult(NXToyResult().apply {
                    errorCode = convertForClientErrorCode(nxpError)
                    errorText = getErrorText(context, nxpError)
                    // A null detail becomes an empty string.
                    errorDetail = nxpError.errorDetail ?: ""
                    requestTag = NXToyRequestTag.ShowCommunity.value
                })
            }
        }

        private fun getErrorText(context: Context, nxpError: NXPError): String {
            // Auth-invalid errors get a localized message in place of the error's own text.
            return if (nxpError.errorCode == NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code) {
                NUILocaleManager.localizedContext(context).getString(R.string.npres_get_userinfo_fail)
            } else {
                "${nxpError.errorText}"
            }
        }

        /**
         * Shows the community dialog with the given metadata.
         *
         * @param activity The activity context.
         * @param meta Extra metadata to pass.
         * @param bannerClickListener Callback for banner clicks.
         * @param closeListener Callback for closing the community.
         * @param failedListener Callback for failures.
         * @param onDialogShowed Callback passed on to the community dialog.
         */
        @JvmOverloads
        fun showCommunity(
            activity: Activity,
            meta: Map<String, String>,
            bannerClickListener: NPBannerClickListener?,
            closeListener: NPCloseListener?,
            failedListener: NPListener?,
            onDialogShowed: ((Unit) -> Unit)? = null
        ) {
            NPCommunity.bannerClickListener = bannerClickListener
            NPCommunity.closeListener = closeListener
            NPCommunity.failedListener = failedListener
            // Only the application context is captured by the failure callback, so the activity is
            // not held after it finishes.
            NUICommunity.showCommunity(activity, meta, bannerClickCallback, closeCallback, failedCallback(activity.applicationContext),
                onDialogShowed?.let { shown -> { _: NUICommunityDialog -> shown(Unit) } })
        }

        /**
         * Shows the community dialog without metadata.
         *
         * @param activity The activity context.
         * @param bannerClickListener Callback for banner clicks.
         * @param closeListener Callback for closing the community.
         * @param failedListener Callback for failures.
         */
        fun showCommunity(
            activity: Activity,
            bannerClickListener: NPBannerClickListener?,
            closeListener: NPCloseListener?,
            failedListener: NPListener?
        ) {
            // Delegates with an empty meta map and no onDialogShowed callback.
            showCommunity(activity, mapOf(), bannerClickListener, closeListener, failedListener)
        }

        /**
         * Fetches alarm info related to the community.
         *
         * @param activity The activity used for context.
         * @param listener The listener that receives the result of the alarm info request.
         */
        fun getCommunityAlarmInfo(activity: Activity, listener: NXPCommunityAlarmInfoListener) {
            // Replaces any earlier listener, so results of a still-pending earlier request also go
            // to this one.
            alarmInfoListener = listener
            NUICommunity.getCommunityAlarmInfo(activity.applicationContext, alarmInfoCallback)
        }
    }
}
