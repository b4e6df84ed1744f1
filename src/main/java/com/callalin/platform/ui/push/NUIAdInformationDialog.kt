/*
 * Shows a list of consent switches for ad push, night push, phone-number collection and email
 * collection, plus an exact-alarm permission row on Android 12 and later. On activity creation it
 * loads the push policies, then the policy list from policyManagerDelegate, and turns them into
 * NUIAdInformationItem rows keyed by adInformationViewOrder: 1 ad, 2 night, 3 phone, 4 email, 5
 * exact alarm. Each tap goes through onClickItem, which flips the item first and then hands off to
 * a per-row handler. Each handler calls delegate methods and, on failure, flips the item back and
 * refreshes its row. pushPolicies and the four NXPPolicy fields are the state these steps share,
 * and both lateinit delegates must be assigned before activityCreated runs.
 */
package com.callalin.platform.ui.push

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.push.NXPPolicy
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core.util.NXStringUtil
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.auth.terms.NXPTerms
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.core_ktx.core.utils.NXPDateUtil
import com.callalin.core_ktx.core.utils.NXPGooglePlayGamesUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.core.utils.NXPTelephonyUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.base.setOnSwallowClickListener
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.databinding.NuiSimpleRecyclerViewBinding
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.util.NUIToastUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Acts as the list adapter's click listener and exposes a full-size progress bar through
 * NUIProgressView, so showProgress and hideProgress can cover the list during requests.
 */
class NUIAdInformationDialog : NUIDialogBase(), NUIProgressView<NUIProgressBar>,
    NUIAdInformationListAdapter.ItemClickListener {

    /**
     * Holds the fragment tag, the argument key for the menu option and the factory that fills in
     * the arguments.
     */
    companion object {
        const val TAG = "NUIAdInformationDialog"

        const val KEY_OPTIONS = "nxp_push_option"

        /**
         * Builds the dialog and stores the default theme and the option in its arguments.
         * createView reads the option back under KEY_OPTIONS, so the key used here and the key
         * read there must stay the same.
         */
        fun newInstance(activity: Activity, option: NUIPushMenuOption): NUIAdInformationDialog {
            return NUIAdInformationDialog().apply {
                val bundle = Bundle().apply {
                    val theme = NUIDialogBase.getToyDefaultTheme(activity)
                    putInt("android:theme", theme)
                    putParcelable(KEY_OPTIONS, option)
                }

                arguments = bundle
            }
        }
    }

    /**
     * Both delegates are lateinit, so reading one before it is assigned throws.
     * displayedAdInformationPolicies and every switch handler read policyManagerDelegate, and the
     * phone and email handlers also read termsManagerDelegate.
     */
    lateinit var termsManagerDelegate: TermsManagerDelegate
    lateinit var policyManagerDelegate: PolicyManagerDelegate

    /**
     * Set from the getPolicy result in activityCreated. The ad and night handlers change it in
     * place and send the whole object through setPushPolicy. While it is null, the ad and night
     * rows start unchecked because enable == true cannot match.
     */
    private var pushPolicies: NUIPushPolicies? = null

    /**
     * Filled only from the policy list, by policy type 4, 5, 1 and 2. Their status uses 1 for on
     * and 2 for off, which is how checkPolicyStatus reads it and how the handlers write it back.
     */
    private var adPushPolicy: NXPPolicy? = null
    private var nightPushPolicy: NXPPolicy? = null
    private var phoneNumberPolicy: NXPPolicy? = null
    private var emailPolicy: NXPPolicy? = null

    /**
     * Filled in createView from the option labels or localized defaults, then read when the rows
     * are built after the policies arrive.
     */
    private var adPushTitle = ""
    private var nightPushTitle = ""
    private var phoneNumberCollectionTitle = ""
    private var emailCollectionTitle = ""

    /**
     * Only used by makeFormattedMessage to choose the company name placed in result messages.
     */
    var currentAuthenticationEnvironment: NXPAuthenticationEnvironment? = null
    /**
     * Called from onBackPressed with an error whose code is 0 just before the dialog closes.
     */
    var resultListener: ((NUIError) -> Unit)? = null

    /**
     * Backing list for the rows. sortList assigns it to adapter.itemList, and the handlers look up
     * row positions in it with indexOf.
     */
    private val adInformationItems = mutableListOf<NUIAdInformationItem>()

    /**
     * Created on first use in createView, with this dialog as the item click listener.
     */
    private val adInformationListAdapter by lazy {
        NUIAdInformationListAdapter(adInformationItems, this)
    }

    /**
     * Inflated lazily with no parent, then returned from createView as the dialog's content.
     */
    private val binding: NuiSimpleRecyclerViewBinding by lazy {
        NuiSimpleRecyclerViewBinding.bind(View.inflate(activity, R.layout.nui_simple_recycler_view, null))
    }

    /**
     * Fills its parent and starts as GONE. createView adds it to the root after the list, so when
     * it is shown it covers the list.
     */
    override val progressView: NUIProgressBar by lazy {
        NUIProgressBar(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            visibility = View.GONE
        }
    }

    /**
     * Shows progress while NUIPush fetches the push policies. On failure the alert's confirm
     * button, or its cancel through the showAlertDialog fallback, calls onBackPressed and closes
     * the dialog. On success it stores the policies and loads the rows.
     */
    override fun activityCreated() {
        showProgress()
        NUIPush.instance.getPolicy(activity) { result: NUIError?, pushPolicies: NUIPushPolicies? ->
            hideProgress()
            // A null result counts as success here; only a non-null result with a code other than
            // SUCCESS stops the load.
            if (result != null && result.code != NXToyErrorCode.SUCCESS.code) {
                showAlertDialog(
                    NUILocaleManager.localizedContext(activity).getString(R.string.npres_request_failed),
                    View.OnClickListener {
                        onBackPressed()
                    }
                )
                return@getPolicy
            }

            this.pushPolicies = pushPolicies
            displayedAdInformationPolicies()
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        // option can be null, and then every title falls back to its default and the header title
        // becomes empty.
        val option = arguments.getParcelable<NUIPushMenuOption>(KEY_OPTIONS)
        // takeIf turns a null or blank label into null, so the elvis operator loads the localized
        // default. For example, a pushLabelName of "  " shows the default ad push title.
        adPushTitle =
            option?.pushLabelName.takeIf { !it.isNullOrBlank() } ?: NUILocaleManager.localizedContext(
                activity
            ).getString(
                R.string.npres_push_receive_on_off_setting_title
            )
        nightPushTitle = option?.nightPushLabelName.takeIf { !it.isNullOrBlank() }
            ?: NUILocaleManager.localizedContext(activity).getString(
                R.string.npres_night_push_receive_on_off_setting_title
            )
        phoneNumberCollectionTitle = option?.smsLabelName.takeIf { !it.isNullOrBlank() }
            ?: NUILocaleManager.localizedContext(activity).getString(
                R.string.npres_phone_collect_on_off_setting_title
            )
        emailCollectionTitle = option?.emailLabelName.takeIf { !it.isNullOrBlank() }
            ?: NUILocaleManager.localizedContext(activity).getString(
                R.string.npres_email_receive_on_off_setting_title
            )

        val topView = binding.topContainer
        topView.title.text = option?.title ?: ""
        // INVISIBLE keeps the back button's space in the header, so the close button is the only
        // way out through the header.
        topView.backBtn.visibility = View.INVISIBLE
        topView.closeBtn.setOnSwallowClickListener {
            onBackPressed()
        }

        binding.simpleListView.apply {
            // Rows are stacked vertically with a LinearLayoutManager built on the application
            // context.
            val manager = LinearLayoutManager(applicationContext)
            manager.orientation = LinearLayoutManager.VERTICAL

            layoutManager = manager
            adapter = adInformationListAdapter
        }

        (binding.root as ViewGroup).addView(progressView)

        return binding.root
    }

    /**
     * Loads the localized string and fills it through NXStringUtil.formatString with the company
     * name first and today's date as yyyy.MM.dd second. The company name is a fixed literal for
     * the GAMANIA environment; otherwise it comes from the app config, with a localized default
     * passed in as the fallback.
     */
    private fun makeFormattedMessage(@StringRes stringResourcesId: Int): String {
        var msg = NUILocaleManager.localizedContext(activity).getString(stringResourcesId)
        val today = NXPDateUtil.getCurrentTimeFormat("yyyy.MM.dd")
        val companyName = if (NXPAuthenticationEnvironment.GAMANIA == currentAuthenticationEnvironment) {
            "Gamania"
        } else {
            NXPApplicationConfigManager.getInstance().getCompanyName(
                NUILocaleManager.localizedContext(applicationContext).getString(
                    R.string.npres_default_company_name
                )
            )!!
        }
        msg = NXStringUtil.formatString(msg, companyName, today)
        return msg
    }

    /**
     * Returns an empty list when the session has no login terms, so callers never get null.
     */
    private fun loginTermsList(): List<NXToyTerm> {
        return NXToySessionManager.getInstance().session.loginTermsList ?: listOf()
    }

    /**
     * An empty message shows nothing, so callers can pass a lookup result without checking it
     * first.
     */
    private fun showToastWithPolicyEnabledError(errorMessage: String) {
        if (errorMessage.isEmpty()) return
        NUIToastUtil.show(applicationContext, errorMessage, Toast.LENGTH_SHORT)
    }

    /**
     * Only 1 means on. A status of 2, 0 or any other value reads as off.
     */
    private fun checkPolicyStatus(policyStatus: Int): Boolean {
        return policyStatus == 1
    }

    /**
     * Changes the original terms in place: each term whose termID appears in the policy terms gets
     * isAgree = 1, and the same list is returned. For example, originals A, B, C with policy terms
     * [B] leave only B newly agreed. A null original list returns an empty list.
     */
    private fun changeTermsAgreementStatus(
        originalTermsList: List<NXToyTerm>?,
        policyTermsList: List<NXToyTerm>?
    ): List<NXToyTerm> {
        val termsListContentMap = mutableMapOf<String, NXToyTerm>()
        policyTermsList?.forEach { term ->
            termsListContentMap[term.termID] = term
        }
        originalTermsList?.forEach { term ->
            if (termsListContentMap.containsKey(term.termID)) {
                term.isAgree = 1
            }
        }
        return originalTermsList ?: listOf()
    }

    /**
     * Returns without showing anything when the activity is gone. It launches on the main
     * dispatcher so it can be called from delegate callbacks. Confirm passes the button to
     * clickListener. A cancel goes to cancelListener if one is given, otherwise clickListener gets
     * null, so dismissing the alert acts like confirming it.
     */
    private fun showAlertDialog(
        resultMsg: String,
        clickListener: View.OnClickListener? = null,
        cancelListener: DialogInterface.OnCancelListener? = null
    ) {
        val currentActivity = activity ?: return
        CoroutineScope(Dispatchers.Main).launch {
            val dialog = NUIAlertDialog(currentActivity).apply {
                setMessage(resultMsg)
                setPositiveButton(NUILocaleManager.localizedContext(currentActivity).getString(R.string.confirm)) { v: View? ->
                    clickListener?.onClick(v)
                }
                setOnCancelListener { dialogInterface ->
                    if (cancelListener != null) {
                        cancelListener.onCancel(dialogInterface)
                    } else {
                        clickListener?.onClick(null)
                    }
                }
            }

            dialog.show()
        }
    }

    /**
     * Returns early below API 31 because canScheduleExactAlarms exists only from Android 12.
     * Otherwise it appends row 5, checked when exact alarms are currently allowed, and onResume
     * refreshes that check later.
     */
    private fun addExactAlarmGuide(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return

        val alarmManager: AlarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val title = NUILocaleManager.localizedContext(activity).getString(R.string.npres_exact_alarm_msg)
        val description =
            NUILocaleManager.localizedContext(activity).getString(R.string.npres_exact_alarm_permission_desc)
        val results = alarmManager.canScheduleExactAlarms()
        adInformationItems.add(
            NUIAdInformationItem(
                5,
                title,
                description,
                results
            )
        )
    }

    /**
     * Needs a live activity because the delegate is given its application context. The result
     * callback rebuilds the rows from the policy list and pushPolicies.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun displayedAdInformationPolicies() {
        val currentActivity = activity ?: run {
            ToyLog.dd("In displayedAdInformationPolicies, activity is null")
            return
        }

        showProgress()

        policyManagerDelegate.getPolicyListV2(currentActivity.applicationContext) { error: NUIError, policyList: List<NXPPolicy> ->
            hideProgress()

            // On failure the alert shows the delegate's message, and confirming it closes the
            // dialog.
            if (error.code != NXToyErrorCode.SUCCESS.code) {
                showAlertDialog(error.message, View.OnClickListener {
                    onBackPressed()
                })
                return@getPolicyListV2
            }

            // With no server policies, only the ad row and the alarm row are added. The full
            // refresh is called directly here instead of through sortList.
            if (policyList.isEmpty()) {
                ToyLog.dd("policyList is empty. policyList:$policyList")
                // Maps the ad enable flag to 1 or 2. For example, enable == null gives 2, so the
                // ad row starts unchecked.
                val enableStatus = if (pushPolicies?.getAdPolicy()?.enable == true) 1 else 2
                adInformationItems.add(
                    NUIAdInformationItem(
                        1,
                        adPushTitle,
                        "",
                        checkPolicyStatus(enableStatus)
                    )
                )
                addExactAlarmGuide(currentActivity)
                adInformationListAdapter.notifyDataSetChanged()

                return@getPolicyListV2
            }
            // Maps policy type to row order: 1 becomes row 3, 2 becomes row 4, 4 becomes row 1 and
            // 5 becomes row 2. Other types are skipped. The ad and night statuses are overwritten
            // from pushPolicies, while phone and email keep the status the server sent.
            policyList.forEach { policy ->
                val policyType = policy.type
                val policyStatus = policy.status
                when (policyType) {
                    1 -> { // Phone number
                        phoneNumberPolicy = policy
                        val phoneNumberItem = NUIAdInformationItem(
                            3,
                            phoneNumberCollectionTitle,
                            "",
                            checkPolicyStatus(policyStatus)
                        )
                        adInformationItems.add(phoneNumberItem)
                    }
                    2 -> { // Email
                        emailPolicy = policy
                        val emailItem = NUIAdInformationItem(
                            4,
                            emailCollectionTitle, "", checkPolicyStatus(policyStatus)
                        )
                        adInformationItems.add(emailItem)
                    }
                    4 -> { // Ad
                        adPushPolicy = policy
                        adPushPolicy?.status = if (pushPolicies?.getAdPolicy()?.enable == true) 1 else 2
                        val adItem = NUIAdInformationItem(
                            1, adPushTitle, "",
                            checkPolicyStatus(adPushPolicy?.status ?: 2)
                        )
                        adInformationItems.add(adItem)
                    }
                    5 -> { // Night advertisement
                        nightPushPolicy = policy
                        nightPushPolicy?.status = if (pushPolicies?.getNightPolicy()?.enable == true) 1 else 2
                        val nightADItem = NUIAdInformationItem(
                            2, nightPushTitle, "",
                            checkPolicyStatus(nightPushPolicy?.status ?: 2)
                        )
                        adInformationItems.add(nightADItem)
                    }
                }
            }

            // Makes sure the ad row exists even when the list had no type 4. adPushPolicy stays
            // null in that case, so onClickAdPushButton skips its terms step.
            if (adPushPolicy == null) {
                val enableStatus = if (pushPolicies?.getAdPolicy()?.enable == true) 1 else 2
                val adItem =
                    NUIAdInformationItem(1, adPushTitle, "", checkPolicyStatus(enableStatus))
                adInformationItems.add(adItem)
            }

            // When ad push is off, the night row is disabled and unchecked, because night push is
            // only offered together with ad push.
            pushPolicies?.run {
                if (getAdPolicy()?.enable == false) {
                    setEnabledNightPushPolicy(false)
                }
            }

            // The alarm row is added last, and sorting by order then puts ad first and alarm last,
            // whatever order the server returned.
            addExactAlarmGuide(currentActivity)
            sortList()
        }
    }

    /**
     * Finds the first row with order 2, sets isEnabled, and also unchecks it when disabling. It
     * writes the row to the same position in adapter.itemList and refreshes only that position,
     * then returns after the first match. Nothing happens if there is no night row.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun setEnabledNightPushPolicy(enabled: Boolean) {
        adInformationItems.forEach { adInformationItem ->
            if (adInformationItem.adInformationViewOrder == 2) {
                adInformationItem.isEnabled = enabled

                if (!enabled) {
                    adInformationItem.isChecked = false
                }
                val index =
                    adInformationListAdapter.itemList.indexOfFirst { it.adInformationViewOrder == adInformationItem.adInformationViewOrder }
                adInformationListAdapter.itemList[index] = adInformationItem
                adInformationListAdapter.notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * Sorts in place by adInformationViewOrder only when there are two or more rows. It then gives
     * the list to the adapter and redraws every row.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun sortList() {
        val adapter = adInformationListAdapter
        if (adInformationItems.size > 1) {
            adInformationItems.sortBy { it.adInformationViewOrder }
        }
        adapter.itemList = adInformationItems
        binding.simpleListView.adapter?.notifyDataSetChanged()
    }

    /**
     * For every row except the alarm row, a callback whose button state already equals the item's
     * isChecked is ignored, because the item already shows that state. The alarm row always
     * continues.
     */
    override fun onClickItem(v: CompoundButton?, adInformationItem: NUIAdInformationItem) {
        if (adInformationItem.adInformationViewOrder != 5) {
            if (v != null && v.isChecked == adInformationItem.isChecked) {
                return
            }
        }

        // The button is disabled and the item is flipped before dispatch, so each handler sees the
        // requested new state and must flip it back when it fails. Row 5 has no handler here; its
        // check is reset by onResume.
        v?.isEnabled = false
        adInformationItem.isChecked = !adInformationItem.isChecked

        when (adInformationItem.adInformationViewOrder) {
            1 -> onClickAdPushButton(adInformationItem)
            2 -> onClickNightPushButton(adInformationItem)
            3 -> onClickSmsButton(adInformationItem)
            4 -> onClickEmailButton(adInformationItem)
        }

        // Re-enables the button after 600 ms whatever the handler did, which limits how fast
        // repeated taps can be made.
        CoroutineScope(Dispatchers.Main).launch {
            delay(600)
            v?.isEnabled = true
        }
    }

    /**
     * When the delegate does not report the ad policy's terms as agreed (status 1), the matching
     * login terms are marked agreed and sent before the push setting changes.
     */
    private fun onClickAdPushButton(adInformationItem: NUIAdInformationItem) {
        adPushPolicy?.let { policy ->
            val termsList = loginTermsList()
            if (policyManagerDelegate.getPolicyStatus(termsList, policy) != 1) {
                val newTermsList = changeTermsAgreementStatus(termsList, policy.termsList)
                NXPTerms.agreeTermsWithoutUpdateToyToken(newTermsList)
            }
        }

        // The string snapshot is parsed back with NXPJsonUtil.fromObject to restore pushPolicies
        // if the request fails.
        val originPushPolicy = pushPolicies.toString()
        val adPolicy = pushPolicies?.getAdPolicy()
        // Without an ad policy entry there is nothing to send, so the flip is undone and the row
        // redrawn.
        if (adPolicy == null) {
            ToyLog.d(Push.PUSH, "Ad push policy is null")
            val index = adInformationItems.indexOf(adInformationItem)
            adInformationItem.isChecked = !adInformationItem.isChecked
            adInformationListAdapter.notifyItemChanged(index, adInformationItem)
            return
        }

        showProgress()
        // Uses the already flipped item state as the new enable value.
        pushPolicies?.setEnableAdPolicy(adInformationItem.isChecked)
        policyManagerDelegate.setPushPolicy(
            activity,
            pushPolicies
        ) { error: NUIError ->
            hideProgress()
            if (error.code != NXToyErrorCode.SUCCESS.code) {
                pushPolicies = NXPJsonUtil.fromObject(
                    originPushPolicy,
                    NUIPushPolicies::class.java
                )
                showAlertDialog(NUILocaleManager.localizedContext(activity).getString(R.string.npres_push_sms_error))

                val index = adInformationItems.indexOf(adInformationItem)
                adInformationItem.isChecked = !adInformationItem.isChecked
                adInformationListAdapter.notifyItemChanged(index, adInformationItem)
                return@setPushPolicy
            }

            // On success the night row is enabled only while ad push is on, adPushPolicy status
            // follows as 1 or 2, and the result message matches the new state.
            val enabled = pushPolicies?.getAdPolicy()?.enable ?: false
            setEnabledNightPushPolicy(enabled)
            adPushPolicy?.status = if (enabled) 1 else 2

            showAlertDialog(
                makeFormattedMessage(
                    if (enabled) {
                        R.string.npres_push_receive_on
                    } else {
                        R.string.npres_push_receive_off
                    }
                )
            )
        }
    }

    /**
     * Checks run in this order: platform support, policy status 0, policy status 2 with terms and
     * then the permission notice, a missing permission, and finally reading the number directly.
     * Each path ends in a put or delete request, or in reverting the row.
     */
    private fun onClickSmsButton(adInformationItem: NUIAdInformationItem) {
        // When NXPGooglePlayGamesUtil.isHpePlatform reports true, phone collection is refused and
        // the row is reverted.
        if (NXPGooglePlayGamesUtil.isHpePlatform(applicationContext)) {
            ToyLog.dd("Not supported permission with GPG platform")
            showToastWithPolicyEnabledError(
                NUILocaleManager.localizedContext(activity).getString(
                    R.string.npres_common_not_supported_env
                )
            )
            val index = adInformationItems.indexOf(adInformationItem)
            adInformationItem.isChecked = !adInformationItem.isChecked
            adInformationListAdapter.notifyItemChanged(index, adInformationItem)
            return
        }

        // Handles the put or delete result. On success onFinished becomes phoneNumberPolicy's
        // status, and a value of 1 picks the "on" message while anything else picks "off".
        // onSuccess and onError are not used.
        val progressCallbackWithReifiedType: (NUIError, Int, Int, Int) -> Unit =
            { error: NUIError, onFinished: Int, onSuccess: Int, onError: Int ->
                hideProgress()
                ToyLog.dd("validate policy result : $error")

                if (error.code != NXToyErrorCode.SUCCESS.code) {
                    showAlertDialog(NUILocaleManager.localizedContext(activity).getString(R.string.npres_push_sms_error))
                    val index = adInformationItems.indexOf(adInformationItem)
                    adInformationItem.isChecked = !adInformationItem.isChecked
                    adInformationListAdapter.notifyItemChanged(index, adInformationItem)
                } else {
                    phoneNumberPolicy?.status = onFinished
                    showAlertDialog(
                        makeFormattedMessage(
                            if (onFinished == 1) {
                                R.string.npres_phone_collect_on
                            } else {
                                R.string.npres_phone_collect_off
                            }
                        )
                    )
                }
            }

        // Runs after the permission flow. On failure it reverts the row and clears the stored
        // phone-number flag for the current user id.
        val progressCallbackWithPhoneNumber: (NUIError, String) -> Unit = { error: NUIError, userPhone: String ->
            hideProgress()
            if (error.code != NXToyErrorCode.SUCCESS.code) {
                showToastWithPolicyEnabledError(NUILocaleManager.localizedContext(activity).getString(R.string.npres_phone_number_not_using_msg))
                val index = adInformationItems.indexOf(adInformationItem)
                adInformationItem.isChecked = !adInformationItem.isChecked
                adInformationListAdapter.notifyItemChanged(index, adInformationItem)

                NXToyCommonPreferenceController.getInstance().setPhoneNumberFlag(
                    NXToySessionManager.getInstance().session.userId,
                    false
                )
            } else {
                // A current status of 1 means collection is on, so this tap turns it off with a
                // delete. Any other status sends a put.
                if (phoneNumberPolicy?.status == 1) {
                    policyManagerDelegate.deletePhoneNumberPolicy(
                        userPhone,
                        progressCallbackWithReifiedType
                    )
                } else {
                    policyManagerDelegate.putPhoneNumberPolicy(
                        userPhone,
                        progressCallbackWithReifiedType
                    )
                }
                // Progress is shown after the request is sent; the result callback hides it.
                showProgress()
            }
        }

        // A null error or SUCCESS continues to reading the number after the permission is granted.
        // Any other error goes to the failure branch with an empty phone.
        val callback: (NUIError?) -> Unit = { error ->
            if (error == null || error.code == NXToyErrorCode.SUCCESS.code) {
                showProgress()
                policyManagerDelegate.getPhoneNumberAfterGrantPermission(activity, progressCallbackWithPhoneNumber)
            } else {
                progressCallbackWithPhoneNumber.invoke(error, "")
            }
        }

        val currentLoginTermsList = loginTermsList()
        // phoneNumberPolicy is non-null here because row 3 is only created when a type 1 policy
        // set this field.
        val providerPhonePolicyStatus =
            policyManagerDelegate.getPolicyStatus(currentLoginTermsList, phoneNumberPolicy!!)
        // API 29 and lower check READ_PHONE_STATE, and newer versions check READ_PHONE_NUMBERS.
        val grantedPermission = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            NUIRuntimePermission.checkGrantedPermission(
                activity,
                Manifest.permission.READ_PHONE_STATE
            )
        } else {
            NUIRuntimePermission.checkGrantedPermission(
                activity,
                Manifest.permission.READ_PHONE_NUMBERS
            )
        }

        // A status of 0 is refused with a toast and the row is reverted.
        if (providerPhonePolicyStatus == 0) {
            showToastWithPolicyEnabledError(NUILocaleManager.localizedContext(activity).getString(R.string.npres_policy_terms_not_using_msg))
            val index = adInformationItems.indexOf(adInformationItem)
            adInformationItem.isChecked = !adInformationItem.isChecked
            adInformationListAdapter.notifyItemChanged(index, adInformationItem)
            return
        }
        if (providerPhonePolicyStatus == 2) { // 전화번호 수집 정책 동의가 필요한 경우
            // If a request or another terms dialog is already showing progress, the tap is
            // reverted so a second dialog does not open.
            if (isShowingProgress()) {
                val index = adInformationItems.indexOf(adInformationItem)
                adInformationItem.isChecked = !adInformationItem.isChecked
                adInformationListAdapter.notifyItemChanged(index, adInformationItem)
                return
            }
            showProgress()
            // The policy's terms are narrowed to those in the login terms before the agreement
            // dialog shows them.
            val filterPolicyTermsList =
                policyManagerDelegate.getPolicyTermsListFromLoginTermsList(
                    currentLoginTermsList,
                    phoneNumberPolicy
                )
            phoneNumberPolicy?.termsList = filterPolicyTermsList
            termsManagerDelegate.showTermsAgreementFromPolicyDialog(
                activity,
                phoneNumberPolicy?.termsList,
                currentLoginTermsList
            ) { error ->
                hideProgress()
                // A FAILED_GET_PHONE_NUMBER code gives a toast, any other failure gives an alert,
                // and success moves on to the permission notice, which ends in callback.
                if (error.code == NXToyErrorCode.FAILED_GET_PHONE_NUMBER.code) {
                    showToastWithPolicyEnabledError(NUILocaleManager.localizedContext(activity).getString(R.string.npres_phone_number_not_using_msg))
                    val index = adInformationItems.indexOf(adInformationItem)
                    adInformationItem.isChecked = !adInformationItem.isChecked
                    adInformationListAdapter.notifyItemChanged(index, adInformationItem)
                } else if (error.code != NXToyErrorCode.SUCCESS.code) {
                    showAlertDialog(NUILocaleManager.localizedContext(activity).getString(R.string.npres_push_sms_error))
                    val index = adInformationItems.indexOf(adInformationItem)
                    adInformationItem.isChecked = !adInformationItem.isChecked
                    adInformationListAdapter.notifyItemChanged(index, adInformationItem)
                } else {
                    policyManagerDelegate.showPermissionNoticeDialog(activity, callback)
                }
            }
            return
        }

        if (!grantedPermission) { // 권한 호출
            policyManagerDelegate.showPermissionNoticeDialog(activity, callback)
            return
        }

        // With the permission already granted, the number is read directly, and an empty number
        // reverts the row.
        val userPhone = NXPTelephonyUtil.getPhoneNumber(applicationContext)
        if (userPhone.isEmpty()) {
            showToastWithPolicyEnabledError(NUILocaleManager.localizedContext(activity).getString(R.string.npres_phone_number_not_using_msg))
            val index = adInformationItems.indexOf(adInformationItem)
            adInformationItem.isChecked = !adInformationItem.isChecked
            adInformationListAdapter.notifyItemChanged(index, adInformationItem)
            return
        }

        showProgress()
        // Copies the field into a local val so the null check smart-casts before status is read.
        val phoneNumberPolicy = phoneNumberPolicy

        if (phoneNumberPolicy != null && phoneNumberPolicy.status == 1) {
            policyManagerDelegate.deletePhoneNumberPolicy(
                userPhone,
                progressCallbackWithReifiedType
            )
        } else {
            policyManagerDelegate.putPhoneNumberPolicy(
                userPhone,
                progressCallbackWithReifiedType
            )
        }
    }

    /**
     * Turning email collection off needs no terms check: a current status of 1 sends the delete at
     * once. Turning it on checks the policy status, the session email, and the terms for status 2
     * before sending a put.
     */
    private fun onClickEmailButton(adInformationItem: NUIAdInformationItem) {
        // Handles the put or delete result. On success onFinished becomes emailPolicy's status,
        // and 1 selects the "on" message.
        val progressCallbackWithReifiedType: (NUIError, Int, Int, Int) -> Unit =
            { error: NUIError, onFinished: Int, onSuccess: Int, onError: Int ->
                hideProgress()
                ToyLog.dd("validate policy result : $error")

                if (error.code != NXToyErrorCode.SUCCESS.code) {
                    showAlertDialog(NUILocaleManager.localizedContext(activity).getString(R.string.npres_push_sms_error))
                    val index = adInformationItems.indexOf(adInformationItem)
                    adInformationItem.isChecked = !adInformationItem.isChecked
                    adInformationListAdapter.notifyItemChanged(index, adInformationItem)
                } else {
                    emailPolicy?.status = onFinished
                    showAlertDialog(
                        makeFormattedMessage(
                            if (onFinished == 1) {
                                R.string.npres_email_receive_on
                            } else {
                                R.string.npres_email_receive_off
                            }
                        )
                    )
                }
            }

        val nxToySession = NXToySessionManager.getInstance().session

        // A missing session email becomes an empty string, which stops any put below but is still
        // passed to the delete.
        val emailId = nxToySession.emailId ?: ""

        emailPolicy?.let {
            if (it.status == 1) {
                showProgress()
                policyManagerDelegate.deleteEmailPolicy(emailId, progressCallbackWithReifiedType)
                return
            }
        }

        val currentLoginTermsList = loginTermsList()
        val providerEmailPolicyStatus =
            policyManagerDelegate.getPolicyStatus(currentLoginTermsList, emailPolicy!!)

        // A status of 0 is refused with a toast and the row is reverted.
        if (providerEmailPolicyStatus == 0) {
            showToastWithPolicyEnabledError(NUILocaleManager.localizedContext(activity).getString(R.string.npres_policy_terms_not_using_msg))
            val index = adInformationItems.indexOf(adInformationItem)
            adInformationItem.isChecked = !adInformationItem.isChecked
            adInformationListAdapter.notifyItemChanged(index, adInformationItem)
            return
        }

        // Without an email address there is nothing to collect, so the put is never sent.
        if (emailId.isEmpty()) {
            ToyLog.dd("No email to collect.")
            showToastWithPolicyEnabledError(NUILocaleManager.localizedContext(activity).getString(R.string.npres_email_can_not_activated_reception))
            val index = adInformationItems.indexOf(adInformationItem)
            adInformationItem.isChecked = !adInformationItem.isChecked
            adInformationListAdapter.notifyItemChanged(index, adInformationItem)
            return
        }

        if (providerEmailPolicyStatus == 2) { // 이메일 수집 정책 동의가 필요한 경우
            // If progress is already showing, the tap is reverted so a second terms dialog does
            // not open.
            if (isShowingProgress()) {
                val index = adInformationItems.indexOf(adInformationItem)
                adInformationItem.isChecked = !adInformationItem.isChecked
                adInformationListAdapter.notifyItemChanged(index, adInformationItem)
                return
            }
            showProgress()

            val filterPolicyTermsList =
                policyManagerDelegate.getPolicyTermsListFromLoginTermsList(
                    currentLoginTermsList,
                    emailPolicy
                )
            emailPolicy?.termsList = filterPolicyTermsList

            termsManagerDelegate.showTermsAgreementFromPolicyDialog(
                activity,
                emailPolicy?.termsList,
                currentLoginTermsList
            ) { error: NUIError ->
                hideProgress()
                if (error.code != NXToyErrorCode.SUCCESS.code) {
                    showAlertDialog(NUILocaleManager.localizedContext(activity).getString(R.string.npres_push_sms_error))
                    val index = adInformationItems.indexOf(adInformationItem)
                    adInformationItem.isChecked = !adInformationItem.isChecked
                    adInformationListAdapter.notifyItemChanged(index, adInformationItem)
                } else {
                    // After the terms are agreed, the put is sent and progress shown until
                    // progressCallbackWithReifiedType hides it.
                    policyManagerDelegate.putEmailPolicy(emailId, progressCallbackWithReifiedType)
                    showProgress()
                }
            }
            return
        }

        showProgress()
        policyManagerDelegate.putEmailPolicy(emailId, progressCallbackWithReifiedType)
    }

    /**
     * Uses the same terms step as the ad handler. It then flips the night enable flag, sends all
     * of pushPolicies, and restores the saved flag if the request fails.
     */
    private fun onClickNightPushButton(adInformationItem: NUIAdInformationItem) {
        nightPushPolicy?.let { policy ->
            val termsList = loginTermsList()
            if (policyManagerDelegate.getPolicyStatus(termsList, policy) != 1) {
                val newTermsList = changeTermsAgreementStatus(termsList, policy.termsList)
                NXPTerms.agreeTermsWithoutUpdateToyToken(newTermsList)
            }
        }
        val nightPolicy = pushPolicies?.getNightPolicy()
        if (nightPolicy == null) {
            ToyLog.d(Push.PUSH, "Night push Policy is null")
            val index = adInformationItems.indexOf(adInformationItem)
            adInformationItem.isChecked = !adInformationItem.isChecked
            adInformationListAdapter.notifyItemChanged(index, adInformationItem)
            return
        }
        // Previous value, restored if the request fails
        val enabled = nightPolicy.enable
        nightPolicy.enable = !enabled
        showProgress()
        // Applies the item's already flipped state through pushPolicies before the request is
        // sent.
        pushPolicies?.setEnableNightPolicy(adInformationItem.isChecked)
        policyManagerDelegate.setPushPolicy(
            activity,
            pushPolicies
        ) { netPushServiceResult: NUIError ->
            hideProgress()
            if (netPushServiceResult.code != NXToyErrorCode.SUCCESS.code) {
                pushPolicies?.getNightPolicy()?.enable = enabled
                showAlertDialog(
                    NUILocaleManager.localizedContext(activity)
                        .getString(R.string.npres_push_sms_error)
                )
                val index = adInformationItems.indexOf(adInformationItem)
                adInformationItem.isChecked = !adInformationItem.isChecked
                adInformationListAdapter.notifyItemChanged(index, adInformationItem)
                return@setPushPolicy
            }
            // On success nightPushPolicy's status follows the policy's enable flag, as 1 or 2, and
            // the message matches it.
            nightPushPolicy?.status = if (nightPolicy.enable) 1 else 2
            showAlertDialog(
                makeFormattedMessage(
                    if (nightPolicy.enable) {
                        R.string.npres_night_push_receive_on
                    } else {
                        R.string.npres_night_push_receive_off
                    }
                )
            )
        }
    }

    /**
     * Blocked while progress is showing, so the dialog cannot close during a request. Otherwise it
     * reports code 0 to resultListener and then closes.
     */
    override fun onBackPressed() {
        if (isShowingProgress()) return
        resultListener?.invoke(NUIError(0, "", ""))
        super.onBackPressed()
    }

    /**
     * Re-reads the exact-alarm permission each time the dialog resumes, for example after the user
     * returns from system settings. Below API 31, or with no row 5, nothing changes.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return

        val alarmManager: AlarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val index =
            adInformationListAdapter.itemList.indexOfFirst { it.adInformationViewOrder == 5 }
        if (index >= 0) {
            adInformationListAdapter.itemList[index].isChecked = alarmManager.canScheduleExactAlarms()
            adInformationListAdapter.notifyItemChanged(index)
        }
    }
}
