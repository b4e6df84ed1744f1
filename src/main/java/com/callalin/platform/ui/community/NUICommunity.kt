/*
 * Opens the community dialog from community data fetched from the server, after checking for a
 * valid session, a one-time region change alert and an optional once-a-day limit on admin notices.
 * showCommunity stores the three caller listeners in companion fields, fetches the community, and
 * picks a path; every path that opens the dialog goes through showDialog, which attaches the
 * stored listeners and the shared regionChangeListener to a new NUICommunityDialog on the main
 * thread. Fetch failures are split into maintenance (dialog built from the parsed error detail),
 * restricted country (coming-soon alert) and a plain failedListener call. The daily limit keeps
 * one NewLastTimeInfo record as JSON in a common preference, read and written by
 * isNewLastAdminThread and isDailyLimitWithOutLastAdminThreadInfo. A per-country cache of
 * community ids, filled by showCommunity and getCommunityAlarmInfo, lets the alarm count query
 * skip a community fetch.
 */
package com.callalin.platform.ui.community

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.util.NXActivityUtil
import com.callalin.core.util.NXCharUtil
import com.callalin.core.util.NXDateUtil
import com.callalin.core_ktx.community.NXPCommunity
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Community
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityResponse
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityThreadsResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.boara.response.NXPNewRecordNumResponse
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.security.NUISecurity
import com.callalin.platform.ui.util.NUILocaleManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * All behavior lives in the companion object, so the listeners and the id cache below are
 * process-wide and shared by every caller.
 */
class NUICommunity {
    companion object {
        /**
         * Keys read from the caller's metaData; a thread or board target is recognised only when
         * the plain "thread" or "board" key is also present next to its id key.
         */
        const val KEY_META_BOARD_ID = "boardId"
        const val KEY_META_THREAD_ID = "threadId"
        /**
         * date and content are the keys of the map getMaintenanceInfo returns; startDate, endDate
         * and content must all be present in the server error detail.
         */
        const val KEY_MAINTENANCE_INFO_DATE = "date"
        const val KEY_MAINTENANCE_INFO_CONTENT = "content"
        const val KEY_MAINTENANCE_INFO_STARTDATE = "startDate"
        const val KEY_MAINTENANCE_INFO_ENDDATE = "endDate"

        /**
         * Overwritten by every showCommunity call. showDialog reads them when it builds a dialog
         * and regionChangeListener reads failedListener when it runs, so they reflect the latest
         * call, not the one that opened a given dialog.
         */
        var bannerClickListener: ((String) -> Unit)? = null
        var closeListener: ((String, Int) -> Unit)? = null
        var failedListener: ((NXPError) -> Unit)? = null

        /**
         * Community id per device country code. A 0 is stored when parsing the response failed,
         * and getCommunityAlarmInfo treats a non-positive id as unknown and fetches again.
         */
        private val cachedCommunityIdMap: MutableMap<String, Long> = mutableMapOf()

        /**
         * Java-friendly form that passes empty metaData and no onDialogShowed callback.
         */
        fun showCommunity(activity: Activity, bannerClickListener: ((String) -> Unit)?, closeListener: ((String, Int) -> Unit)?, failedListener: ((NXPError) -> Unit)?) {
            showCommunity(activity, emptyMap(), bannerClickListener, closeListener, failedListener)
        }

        /**
         * metaData goes to the server fetch and to the dialog, and also turns the admin-notice
         * daily limit on or off. onDialogShowed receives the dialog once it is on screen. A
         * failedListener call takes the place of a dialog on every path that ends without one,
         * except that a success arriving after the activity stopped is only logged.
         */
        fun showCommunity(activity: Activity, metaData: Map<String, String> = emptyMap(), bannerClickListener: ((String) -> Unit)?, closeListener: ((String, Int) -> Unit)?, failedListener: ((NXPError) -> Unit)?, onDialogShowed: ((NUICommunityDialog) -> Unit)? = null) {
            this.bannerClickListener = bannerClickListener
            this.closeListener = closeListener
            this.failedListener = failedListener

            // Used for localized strings; the activity itself is kept only to show dialogs on.
            val context = activity.applicationContext

            // Without a valid session nothing is fetched: the caller gets an auth-not-valid error
            // with a localized message and no dialog opens.
            val session = NXToySessionManager.getInstance().getValidSession()
            if (session == null) {
                val error: NXPError =
                    NXPError(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code, NUILocaleManager.localizedContext(context).getString(R.string.npres_get_userinfo_fail))

                failedListener?.let {
                    it.invoke(error)
                }
                return
            }

            // Community id 0 here, whereas regionChangeListener makes the same call with the id
            // the user moves to.
            NXPCommunity.fetchCommunityInfo(null, NXPDevice.getCountry().countryCode, 0L, metaData, object : NXPNetworkCallback<NXPGetCommunityResponse> {
                override fun onSuccess(response: NXPGetCommunityResponse) {
                    // The response can arrive after the activity has finished, so the result is
                    // dropped with a log and no listener fires.
                    if (NXActivityUtil.isNotRunningActivity(activity)) {
                        ToyLog.e(Community.COMMUNITY, "Failed showCommunity. Activity is not running.")
                        return
                    }

                    // The response is serialized back to JSON and parsed into the UI model. A
                    // parse error gives a null communityInfo instead of throwing, and with null
                    // info showDialog logs and shows nothing.
                    val sdkGson: Gson = NXPJsonUtil.getSerializeNullsGson()
                    val jsonString = response.toJsonString().orEmptyJsonString()
                    val communityInfo: NUICommunityInfo? = try {
                        val boardRecordInfoType = object : TypeToken<NUICommunityInfo?>() {}.type
                        sdkGson.fromJson(jsonString, boardRecordInfoType)
                    } catch (e: Exception) {
                        ToyLog.e(DefaultCategory.COMMON, "NXPJsonUtil.fromObject exception $e\n originalJsonString:$jsonString")
                        null
                    }

                    // 1. show region change alert when a community was accessed before and no region change list is given.
                    if ((NXPCommunity.getLastAccessCommunityId() > 0
                                && communityInfo?.regionChangeList.isNullOrEmpty()
                                && !NXPCommunity.getRegionChangeAlertShown())) {

                        // The alert shows once: showRegionChangeAlertPopup sets the shown flag,
                        // and only cancel resets it, together with the last access id. Trace:
                        // confirm leaves id > 0 and flag true, so no alert next time; cancel
                        // leaves id 0, so no alert until regionChangeListener stores a new id,
                        // after which the false flag lets it appear again. The name falls back to
                        // empty text when userTitle or the info is null.
                        val communityName: String = communityInfo?.userTitle ?: ""
                        showRegionChangeAlertPopup(activity, communityName,
                            onConfirmListener = { _ ->
                                showDialog(activity, communityInfo, metaData, null, onDialogShowed)
                            },
                            onCancelListener = { _ ->
                                NXPCommunity.setLastAccessCommunityId(0L)
                                NXPCommunity.setRegionChangeAlertShown(false)
                                showDialog(activity, communityInfo, metaData, null, onDialogShowed)
                            })

                        // Returning here skips the id cache and the daily-limit check; both
                        // buttons open the dialog straight away.
                        return
                    }

                    // 2. Cache communityId by country code
                    cachedCommunityIdMap[NXPDevice.getCountry().countryCode] = communityInfo?.communityId ?: 0L

                    // 3. Show community dialog
                    // Check to show latest admin thread
                    if ( ((metaData.containsKey("thread") && metaData.containsKey(KEY_META_THREAD_ID)) || (metaData.containsKey("board") && metaData.containsKey(KEY_META_BOARD_ID))).not()) {
                        // Reached only when metaData names no specific thread or board, since
                        // those always open the dialog. The limit applies only when
                        // enableDailyLimit equals "true" in any letter case: "TRUE" qualifies,
                        // "yes" does not.
                        val enableDailyLimit = metaData["enableDailyLimit"]?.lowercase()
                        if (enableDailyLimit == "true") {
                            val lastAdminThread = communityInfo?.lastAdminThread
                            // With a last admin thread, the dialog opens only when
                            // isNewLastAdminThread reports a newer startDate or a new day;
                            // otherwise the caller gets NoticeNoNewOrLimit and nothing is shown.
                            if (communityInfo != null && lastAdminThread != null) {
                                val newStartDate = lastAdminThread.startDate
                                // The id is converted to text because the saved record stores
                                // communityId as a string and compares it that way.
                                val isNewLastAdminThread = isNewLastAdminThread(context,communityInfo.communityId.toString(), newStartDate)
                                ToyLog.d(Community.COMMUNITY, "isNewLastAdminThread=$isNewLastAdminThread, startDate=${newStartDate}")

                                // let user to see thread when has been updated last admin thread only
                                if (isNewLastAdminThread) {
                                    showDialog(activity, communityInfo, metaData, null, onDialogShowed)
                                } else {
                                    // The same code and message cover both "no new notice" and
                                    // "already shown today".
                                    val code = NUICommunityErrorCode.NoticeNoNewOrLimit.value
                                    var message = NUILocaleManager.localizedContext(context).getString(R.string.npres_community_limit_showing_no_new_threads)
                                    var nxpError = NXPError(code, message)

                                    failedListener?.invoke(nxpError)
                                }
                            } else {
                                // If daily limit exist and lastAdminThread is null
                                if(isDailyLimitWithOutLastAdminThreadInfo()){
                                    // if daily limit exist and today is already saved, limit
                                    val code = NUICommunityErrorCode.NoticeNoNewOrLimit.value
                                    var message = NUILocaleManager.localizedContext(context).getString(R.string.npres_community_limit_showing_no_new_threads)
                                    var nxpError = NXPError(code, message)
                                    failedListener?.invoke(nxpError)
                                }else{
                                    // save today in save json
                                    val timeInfo = NewLastTimeInfo(
                                        saveTime = System.currentTimeMillis()/1000,
                                        newStartDate = 0L,
                                        svcId = NXPApplicationConfigManager.getInstance().serviceId,
                                        communityId = (communityInfo?.communityId ?: 0L).toString()
                                    )
                                    // Without a last admin thread the record gets today's save
                                    // time and newStartDate 0.
                                    // isDailyLimitWithOutLastAdminThreadInfo then blocks later
                                    // calls on the same day, while any later positive startDate
                                    // counts as new: saved 0 is less than, say, 5.
                                    ToyLog.dd("isNewLastAdminThread: new day without lastAdminThread. " + "saveInfo=" + timeInfo)
                                    // One shared record, so this replaces whatever
                                    // isNewLastAdminThread saved before.
                                    NXToyCommonPreferenceController.getInstance().setCommunityLastAdminThreadStartDate(timeInfo.toJsonString())
                                    showDialog(activity, communityInfo, metaData, null, onDialogShowed)
                                }
                            }
                        } else {
                            showDialog(activity, communityInfo, metaData, null, onDialogShowed)
                        }
                    } else {
                        showDialog(activity, communityInfo, metaData, null, onDialogShowed)
                    }
                }

                // Unlike onSuccess, a finished activity still gets failedListener called. For
                // maintenance, if the error detail lacks any of the three fields,
                // getMaintenanceInfo returns null and showDialog then logs and returns.
                override fun onFailure(nxpError: NXPError) {
                    val code: Int = nxpError.errorCode
                    if (NXActivityUtil.isNotRunningActivity(activity)) {
                        ToyLog.e(Community.COMMUNITY, "Failed showCommunity. Activity is not running.")
                        failedListener?.invoke(nxpError)
                    } else if (code == NUICommunityErrorCode.Maintenance.value) {
                        val maintenanceInfo: HashMap<String, String>? = getMaintenanceInfo(nxpError.errorDetail)

                        showDialog(activity, null, null, maintenanceInfo, onDialogShowed)
                    } else if (code == NUICommunityErrorCode.RestrictCountry.value) {
                        // failedListener fires as soon as the alert is on screen through
                        // onDialogShowed, not when the user closes it.
                        showComingSoonPopup(activity, false, onDialogShowed = { _: NUIAlertDialog ->
                            failedListener?.invoke(nxpError)
                        })
                    } else {
                        failedListener?.invoke(nxpError)
                    }
                }
            })
        }

        /**
         * Needs at least one of communityInfo or maintenanceInfo. The dialog is built and shown
         * inside a main-thread coroutine, so callers may reach this method from any thread. The
         * companion listeners are read when the coroutine runs.
         */
        private fun showDialog(activity: Activity, communityInfo: NUICommunityInfo? = null, metaData: Map<String, String>? = null, maintenanceInfo: HashMap<String, String>? = null, onDialogShowed: ((NUICommunityDialog) -> Unit)? = null) {
            if ((communityInfo == null) && (maintenanceInfo == null)) {
                ToyLog.e(Community.COMMUNITY, "At least 1 non null data required, communityInfo or maintenanceInfo")
                return
            }

            CoroutineScope(Dispatchers.Main).launch {
                val communityDialog: NUICommunityDialog = NUICommunityDialog.newInstance(communityInfo, metaData, maintenanceInfo)
                communityDialog.setBannerClickListener(bannerClickListener)
                communityDialog.setCloseListener(closeListener)
                // The shared regionChangeListener lets the dialog reload itself for another
                // community without going back through showCommunity.
                communityDialog.setRegionChangeListener(regionChangeListener)
                communityDialog.showDialog(activity, NUICommunityDialog.TAG)

                // Runs after the dialog's showDialog call returns.
                onDialogShowed?.invoke(communityDialog)
            }
        }

        /**
         * The dialog calls this with the id of the community to move to. The listener fetches that
         * community with no metaData. On success it records moveId as the last accessed community
         * and reloads the same dialog. Maintenance reloads the dialog in maintenance mode,
         * restricted country shows a coming-soon alert and closes the dialog, and any other error
         * closes it and reports through failedListener. It does nothing if the dialog's activity
         * isn't running.
         */
        private val regionChangeListener: (dialog: NUICommunityDialog, moveId: Long) -> Unit =
            { dialog, moveId ->

                if (!NXActivityUtil.isNotRunningActivity(dialog.activity)) {

                    dialog.showProgressDialog()

                    val countryCode = NXPDevice.getCountry().countryCode

                    NXPCommunity.fetchCommunityInfo(null, countryCode, moveId, null, object : NXPNetworkCallback<NXPGetCommunityResponse> {
                        override fun onSuccess(response: NXPGetCommunityResponse) {
                            // A positive last access id makes the region change alert in
                            // showCommunity possible again on a later call, if its shown flag is
                            // false.
                            NXPCommunity.setLastAccessCommunityId(moveId)

                            // Parsed with NXPJsonUtil.fromObject, not the Gson TypeToken path used
                            // in showCommunity.
                            dialog.setCommunityInfo(NXPJsonUtil.fromObject(response.toJsonString(), NUICommunityInfo::class.java))
                            dialog.restartDialog()
                        }

                        override fun onFailure(nxpError: NXPError) {
                            val code: Int = nxpError.errorCode
                            if (code == NUICommunityErrorCode.Maintenance.value) {
                                dialog.setMaintenanceInfo(getMaintenanceInfo(nxpError.errorDetail))
                                dialog.restartDialog()
                            } else if (code == NUICommunityErrorCode.RestrictCountry.value) {
                                // Built with isInnerCall true, unlike showCommunity's
                                // restricted-country alert. The community dialog is dismissed only
                                // once the alert is showing.
                                showComingSoonPopup(dialog.activity, true, onDialogShowed = { _: NUIAlertDialog ->
                                    dialog.dismiss()

                                    failedListener?.invoke(nxpError)
                                })
                            } else {
                                // dismiss and the listener call run on the main thread.
                                CoroutineScope(Dispatchers.Main).launch {
                                    dialog.dismiss()

                                    failedListener?.invoke(nxpError)
                                }
                            }
                        }
                    })
                }
            }

        /**
         * 서비스중단안내 정보 조회
         *
         * @param errorDetail  {"startDate":"...","endDate":"...","content":"..."}
         */
        private fun getMaintenanceInfo(errorDetail: String?): HashMap<String, String>? {
            // Returns a two-entry map with the formatted date range and the unescaped content. It
            // returns null when parsing yields nothing, a field is missing or any step throws, so
            // callers get either both entries or nothing.
            try {
                val maintenanceInfo = HashMap<String, String>()
                val errorDetailJson = NXPJsonUtil.fromJsonString(errorDetail.orEmpty())

                if (errorDetailJson != null && errorDetailJson.has(KEY_MAINTENANCE_INFO_STARTDATE) && errorDetailJson.has(
                        KEY_MAINTENANCE_INFO_ENDDATE
                    ) && errorDetailJson.has(
                        KEY_MAINTENANCE_INFO_CONTENT
                    )) {

                    // asString throws for a JSON null, object or array, and the catch below turns
                    // that into a null result.
                    val startDate = errorDetailJson.get(KEY_MAINTENANCE_INFO_STARTDATE).asString
                    val endDate = errorDetailJson.get(KEY_MAINTENANCE_INFO_ENDDATE).asString
                    val content = errorDetailJson.get(KEY_MAINTENANCE_INFO_CONTENT).asString

                    val dateString = generateMaintenanceDateString(startDate, endDate)
                    val contentString = unescapeMaintenanceContentString(content)

                    maintenanceInfo[KEY_MAINTENANCE_INFO_DATE] = dateString
                    maintenanceInfo[KEY_MAINTENANCE_INFO_CONTENT] = contentString

                    return maintenanceInfo
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Builds three lines, [KST], [PST] and [EST], each "start - end". The KST line shows the
         * input strings as given; the other two go through NXDateUtil.changeHour with the pattern
         * "yyyy.MM.dd HH:mm", so both inputs must follow that pattern. For example, a 10:00 start
         * becomes 17:00 of the previous day on the PST line and 20:00 of the previous day on the
         * EST line.
         */
        @Suppress("SameParameterValue")
        protected fun generateMaintenanceDateString(startDate: String, endDate: String): String {
            val kstDate = String.format("[KST] %s - %s", startDate, endDate)
            //KST->PST ->-17HOUR
            val changeKstToPstLong: String = NXDateUtil.changeHour(startDate, "yyyy.MM.dd HH:mm", -17)
            val changeKstToPstEnd: String = NXDateUtil.changeHour(endDate, "yyyy.MM.dd HH:mm", -17)
            val pstDate = String.format("[PST] %s - %s", changeKstToPstLong, changeKstToPstEnd)
            //KST->EST ->-14HOUR
            val changeKstToEstLong: String = NXDateUtil.changeHour(startDate, "yyyy.MM.dd HH:mm", -14)
            val changeKstToEstEnd: String = NXDateUtil.changeHour(endDate, "yyyy.MM.dd HH:mm", -14)
            val estDate = String.format("[EST] %s - %s", changeKstToEstLong, changeKstToEstEnd)

            return String.format("%s\n%s\n%s", kstDate, pstDate, estDate)
        }

        @JvmOverloads
        fun showComingSoonPopup(activity: Activity, onClose: (() -> Unit)?, onDialogShowed: ((NUIAlertDialog) -> Unit)? = null) {
            showComingSoonPopup(activity, false, onClose, onDialogShowed)
        }

        /**
         * isInnerCall goes to NUIAlertDialog as its third argument. The confirm button and
         * cancelling both call onClose, and onDialogShowed runs right after show on the main
         * thread.
         */
        private fun showComingSoonPopup(activity: Activity, isInnerCall: Boolean = false, onClose: (() -> Unit)? = null, onDialogShowed: ((NUIAlertDialog) -> Unit)? = null) {

            CoroutineScope(Dispatchers.Main).launch {
                val alertDialog = NUIAlertDialog(activity, false, isInnerCall)
                val message =
                    NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_community_error_coming_soon)

                alertDialog.setMessage(message)
                alertDialog.setPositiveButton(
                    NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.confirm)) { onClose?.invoke() }
                alertDialog.setOnCancelListener { onClose?.invoke() }
                alertDialog.show()

                onDialogShowed?.invoke(alertDialog)
            }
        }

        /**
         * Same layout as the coming-soon alert but with the unavailable message; both dialog flags
         * are false, and no state in this class changes.
         */
        @JvmOverloads
        fun showUnavailablePopup(activity: Activity, onClose: (() -> Unit)?, onDialogShowed: ((NUIAlertDialog) -> Unit)? = null) {

            CoroutineScope(Dispatchers.Main).launch {
                val alertDialog = NUIAlertDialog(activity, false, false)
                val message = NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_community_error_in_baseplate)
                alertDialog.setMessage(message)
                alertDialog.setPositiveButton(
                    NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.confirm)) { onClose?.invoke() }
                alertDialog.setOnCancelListener { onClose?.invoke() }
                alertDialog.show()

                onDialogShowed?.invoke(alertDialog)
            }
        }


        /**
         * The shown flag is set when the coroutine runs, before the user answers. Cancelling by
         * back or an outside touch calls onCancelListener with null, which in showCommunity acts
         * like the negative button. The community name fills the placeholder of the localized
         * message through String.format.
         */
        private fun showRegionChangeAlertPopup(activity: Activity, communityName: String, onConfirmListener: ((View?) -> Unit)?, onCancelListener: ((View?) -> Unit)?) {
            CoroutineScope(Dispatchers.Main).launch {
                NXPCommunity.setRegionChangeAlertShown(true)

                val messageDialog = NUIAlertDialog(activity, false, true)
                val okButtonLabel = NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_community_region_change_remain)
                val cancelButtonLabel = NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_community_region_change_not_remain)

                val message =
                    String.format(NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_community_region_change_not_support_popup_message), communityName)

                messageDialog.setMessage(message)
                // Each Kotlin lambda is wrapped as a View.OnClickListener; a null listener leaves
                // the button with a null listener.
                messageDialog.setPositiveButton(okButtonLabel, onConfirmListener?.let { listener -> View.OnClickListener { view -> listener.invoke(view) } })
                messageDialog.setNegativeButton(cancelButtonLabel, onCancelListener?.let { listener -> View.OnClickListener { view -> listener.invoke(view) } })
                messageDialog.setOnCancelListener { onCancelListener?.invoke(null) }
                messageDialog.show()
            }
        }

        // 게시판 글 리스트 조회
        fun fetchThreads(boardId: Long, callback: (NXPGetCommunityThreadsResponse) -> Unit) {
            // Failures never reach the caller as errors: they are logged and the callback gets an
            // empty NXPGetCommunityThreadsResponse, so a failed fetch looks like an empty board to
            // the caller.
            NXPCommunity.fetchThreads(boardId, object : NXPNetworkCallback<NXPGetCommunityThreadsResponse> {
                override fun onSuccess(response: NXPGetCommunityThreadsResponse) {
                    callback.invoke(response)
                }

                override fun onFailure(nxpError: NXPError) {
                    ToyLog.e(Community.COMMUNITY, "fetchThreads is failed : ${nxpError.toJsonString(true)}")
                    val emptyResponse: NXPGetCommunityThreadsResponse = NXPGetCommunityThreadsResponse()
                    callback.invoke(emptyResponse)
                }
            })
        }

        /**
         * Reports the number of new records for the current country's community as (count, error),
         * with count 0 whenever error is non-null. The id comes from the cache, then the stored
         * last accessed id, and otherwise from a community fetch whose id is cached before the
         * count query runs.
         */
        fun getCommunityAlarmInfo(context: Context, callback: (Int, NXPError?) -> Unit) {
            val session = NXToySessionManager.getInstance().getValidSession()
            if (session == null) {
                callback.invoke(0, NXPError(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code, NUILocaleManager.localizedContext(context).getString(R.string.npres_get_userinfo_fail)))
                return
            }

            val countryCode = NXPDevice.getCountry().countryCode

            // Examples: no cache entry and last access id 0 give 0, which forces the fetch; a
            // cached 0 also leads there; last access id 42 with no cache entry skips the fetch.
            var communityId = cachedCommunityIdMap[countryCode]
                ?: if (NXPCommunity.getLastAccessCommunityId() > 0) NXPCommunity.getLastAccessCommunityId() else 0L

            if (communityId <= 0) {
                // communityId is 0 or below here.
                NXPCommunity.fetchCommunityInfo(null, countryCode, communityId, null, object : NXPNetworkCallback<NXPGetCommunityResponse> {
                    override fun onSuccess(response: NXPGetCommunityResponse) {
                        communityId = response.communityId
                        // Cached even when the response id is 0, in which case the count query
                        // runs with 0 and the next call fetches again.
                        cachedCommunityIdMap[countryCode] = communityId
                        getCommunityAlarmInfo(context, communityId, callback)
                    }

                    override fun onFailure(nxpError: NXPError) {
                        callback.invoke(0, nxpError)
                    }
                })
            } else {
                getCommunityAlarmInfo(context, communityId, callback)
            }
        }

        /**
         * Gets the SDK key named "boara" inside a main-thread coroutine, then asks for the new
         * record count. Exactly one of the two Result handlers runs, and a missing count in the
         * response becomes 0.
         */
        protected fun getCommunityAlarmInfo(context: Context, communityId: Long, callback: (Int, NXPError?) -> Unit) {
            CoroutineScope(Dispatchers.Main).launch {
                val getSdkKeyResult = NUISecurity.getSdkKey(context, "boara")
                getSdkKeyResult.onSuccess { sdkKey ->
                    NXPCommunity.fetchNewRecordNum(communityId, sdkKey as String, object : NXPNetworkCallback<NXPNewRecordNumResponse> {
                        override fun onSuccess(response: NXPNewRecordNumResponse) {
                            ToyLog.d(Community.COMMUNITY, "getCommunityAlarmInfo success, $response")
                            callback.invoke(response.result?.newRecordNum ?: 0, null)
                        }

                        override fun onFailure(nxpError: NXPError) {
                            ToyLog.e(Community.COMMUNITY, "getCommunityAlarmInfo failure, $nxpError")
                            callback.invoke(0, nxpError)
                        }
                    })
                }
                getSdkKeyResult.onFailure { error: Throwable ->
                    // SDK KEY 발급 실패
                    callback.invoke(0, error as NXPError)
                }
            }
        }


        /**
         * Convert timestamp to converted date.
         */
        @SuppressLint("SimpleDateFormat")
        private fun convertTimestampToDate(timestamp: Long): String {
            // timestamp is in seconds. The output is yyyyMMdd in the device's default time zone,
            // so day boundaries follow that zone. Read as a Long, a later day always gives a
            // larger number, which the daily-limit checks rely on.
            val milliseconds = TimeUnit.SECONDS.toMillis(timestamp)
            val date = Date(milliseconds)
            return SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date)
        }

        /**
         * Update service last admin thread startDate
         *
         * @param context
         * @param communityId
         * @param newStartDate
         * @return is updated last admin thread recently
         */
        fun isNewLastAdminThread(context: Context,communityId: String, newStartDate: String?): Boolean {
            // Decides whether the admin notice should show and updates the saved record. A null or
            // blank startDate returns false and leaves storage alone. No readable record, another
            // service id or another community saves the new startDate and returns true. A record
            // from an earlier local day saves today's time and returns true, so each day shows
            // once. On the same day a larger startDate is saved and returns true; otherwise the
            // result is false. Example: saved 100 today, new "150" gives true and stores 150, then
            // "150" again gives false.
            if(newStartDate.isNullOrBlank()){return  false}
            val troveLogic = NXToyCommonPreferenceController.getInstance()
            val savedJsonString = troveLogic.communityLastAdminThreadStartDate
            val loggedInTimeInfo: NewLastTimeInfo? = try {
                val timeInfoType = object : TypeToken<NewLastTimeInfo?>() {}.type
                NXPJsonUtil.getSerializeNullsGson().fromJson(savedJsonString, timeInfoType)
            } catch (e: Exception) {
                ToyLog.e(DefaultCategory.COMMON, "NXPJsonUtil.fromObject exception $e\n originalJsonString:$savedJsonString")
                null
            }
            val currentDate = convertTimestampToDate(System.currentTimeMillis()/1000)
            val SVC_ID = NXPApplicationConfigManager.getInstance().serviceId

            if(loggedInTimeInfo == null || SVC_ID != loggedInTimeInfo.svcId || loggedInTimeInfo.communityId != communityId) {
                ToyLog.dd("isNewLastAdminThread: read failure save data")
                troveLogic.setCommunityLastAdminThreadStartDate(NewLastTimeInfo( System.currentTimeMillis()/1000, newStartDate.toLong(), SVC_ID ,communityId).toJsonString())
                return true
            }else{
                val rawSavedDate = convertTimestampToDate(loggedInTimeInfo.saveTime)
                if((currentDate.toLong() > rawSavedDate.toLong())) {
                    ToyLog.dd("isNewLastAdminThread: reset. " + "saved=" + rawSavedDate + ", current=" + currentDate)
                    // Keeps the previously saved startDate, so a startDate newer than it still
                    // returns true on a later call the same day.
                    val todayInfo = NewLastTimeInfo( System.currentTimeMillis()/1000, loggedInTimeInfo.newStartDate, SVC_ID ,communityId)
                    ToyLog.dd("isNewLastAdminThread: new day. " + "saved=" + todayInfo.newStartDate + ", new=" + newStartDate)
                    troveLogic.setCommunityLastAdminThreadStartDate(todayInfo.toJsonString())
                    return true
                }
                // Compared as numbers, so "99" counts as older than "100", where a string
                // comparison would order them the other way.
                if (loggedInTimeInfo.newStartDate < newStartDate.toLong()) {
                    ToyLog.dd("isNewLastAdminThread: new thread. " + "saved=" + loggedInTimeInfo.newStartDate + ", new=" + newStartDate)
                    troveLogic.setCommunityLastAdminThreadStartDate(NewLastTimeInfo(System.currentTimeMillis()/1000, newStartDate.toLong(), SVC_ID ,communityId).toJsonString())
                    return true
                }
                ToyLog.dd("isNewLastAdminThread: not updated. " + "saved=" + loggedInTimeInfo.newStartDate + ", new=" + newStartDate)
                return false
            }
        }

        /**
         * True only when a readable record has a positive saveTime on today's local day or later.
         * A missing, unparsable or zero-time record means no limit. Service and community id are
         * not checked, so a record saved today by isNewLastAdminThread also blocks the no-thread
         * path.
         */
        fun isDailyLimitWithOutLastAdminThreadInfo(): Boolean{
            val troveLogic = NXToyCommonPreferenceController.getInstance()
            val savedJsonString = troveLogic.communityLastAdminThreadStartDate
            val loggedInTimeInfo: NewLastTimeInfo? = try {
                val timeInfoType = object : TypeToken<NewLastTimeInfo?>() {}.type
                NXPJsonUtil.getSerializeNullsGson().fromJson(savedJsonString, timeInfoType)
            } catch (e: Exception) {
                ToyLog.e(DefaultCategory.COMMON, "NXPJsonUtil.fromObject exception $e\n originalJsonString:$savedJsonString")
                null
            }
            if(loggedInTimeInfo==null){
                return false
            }
            if(loggedInTimeInfo.saveTime  <= 0){
                return false
            }
            val rawSavedDate = convertTimestampToDate(loggedInTimeInfo.saveTime)
            val currentDate = convertTimestampToDate(System.currentTimeMillis()/1000)
            // Using >= means a saveTime on a future day, for example after the device clock moved
            // back, also blocks.
            return rawSavedDate.toLong() >= currentDate.toLong()
        }

        /**
         * The content goes through a char array because NXCharUtil.unescape works on CharArray;
         * the result is rebuilt into a String.
         */
        protected fun unescapeMaintenanceContentString(content: String): String {
            val unescapeChars: CharArray = NXCharUtil.unescape(content.toCharArray())
            return String(unescapeChars)
        }
    }
}
