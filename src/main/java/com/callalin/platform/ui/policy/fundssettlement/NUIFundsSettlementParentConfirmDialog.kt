/*
 * Shows the first agreement step of the settlement-fund flow, whose title and description come
 * from the minor_agree strings and name the item. Choosing Yes opens
 * NUIFundsSettlementItemConfirmDialog with the same item data and policy terms. The child's result
 * is relayed through this dialog's handleResult, so the caller gets exactly what the child
 * reported, and this dialog closes too. Choosing No reports SETTLEMENT_FUND_DISAGREE tagged
 * GetPolicyList, while the close button, the view's back button and system back all report
 * SETTLEMENT_FUND_USER_CANCELED. Callers must set the terms and the listener before showing this
 * dialog, because the terms are only forwarded when Yes is chosen.
 */
package com.callalin.platform.ui.policy.fundssettlement

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.policy.fundssettlement.view.NUISettlementFundParentConfirmView
import com.callalin.platform.ui.util.NUILocaleManager

class NUIFundsSettlementParentConfirmDialog : NUIDialogBase(), NUIProgressView<NUIProgressBar> {
    companion object {
        const val TAG = "NUIFundsSettlementParentConfirmDialog"
        const val KEY_ITEM_NAME = "itemName"
        const val KEY_ITEM_DETAILS_LIST = "itemDetailsList"
        const val KEY_TOTAL_PRICE = "totalPrice"

        /**
         * Builds the same argument layout as the item dialog, so the values can be passed on
         * unchanged when Yes is chosen.
         */
        fun newInstance(activity: Activity,
                        itemName: String,
                        itemDetailsList: List<String>,
                        totalPrice: String
        ): NUIFundsSettlementParentConfirmDialog {
            val dialog = NUIFundsSettlementParentConfirmDialog()
            val args = Bundle()
            args.putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
            args.putString(KEY_ITEM_NAME, itemName)
            args.putStringArrayList(KEY_ITEM_DETAILS_LIST, ArrayList(itemDetailsList))
            args.putString(KEY_TOTAL_PRICE, totalPrice)
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * Built lazily from the activity; it fills its parent and starts hidden.
     */
    override val progressView: NUIProgressBar by lazy {
        NUIProgressBar(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            visibility = View.GONE
        }
    }

    private var resultListener: ((NXToyResult) -> Unit)? = null
    /**
     * A Japanese-locale copy of the application context, set in createView. The strings read
     * through it fail if it is used before createView.
     */
    private lateinit var context: Context

    private var itemName: String = ""
    private var itemDetailsList: List<String> = emptyList()
    private var totalPrice: String = ""

    private var policyTerms = emptyList<NXToyTerm>()

    /**
     * Notifies first and then dismisses, so whichever button ends the flow, this dialog closes
     * after the caller has the result.
     */
    private fun handleResult(result: NXToyResult) {
        resultListener?.invoke(result)
        dismiss()
    }

    /**
     * This dialog stays open beneath the child. When the child reports, the relayed result reaches
     * this dialog's listener and dismisses it as well, so both dialogs end together. The terms set
     * here are handed to the child before it is shown, in time for its createView.
     */
    private fun showSettlementFundItemConfirm() {
        val dialog = NUIFundsSettlementItemConfirmDialog.newInstance(activity, itemName, itemDetailsList, totalPrice)
        dialog.setResultListener { result ->
            handleResult(result) }
        dialog.setPolicyTerms(policyTerms)
        dialog.showDialog(activity, NUIFundsSettlementItemConfirmDialog.TAG)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {

        val contentView = inflater
            .inflate(
                R.layout.nui_settlement_fund_parent_confirm_view, container, false) as NUISettlementFundParentConfirmView

        context = NUILocaleManager.localizedContext(applicationContext, NXPLocale.LOCALE.JA_JP)

        // Missing arguments become empty values. That lets the child be built even from incomplete
        // arguments.
        itemName = arguments.getString(KEY_ITEM_NAME) ?: ""
        itemDetailsList = arguments.getStringArrayList(KEY_ITEM_DETAILS_LIST) ?: emptyList()
        totalPrice = arguments.getString(KEY_TOTAL_PRICE) ?: ""
        context.getString(R.string.npsettlementfund_minor_agree_title).let {
            contentView.setTitle(it)
        }

        // The same item name fills both placeholders in the description format.
        context.getString(R.string.npsettlementfund_minor_agree_desc).format(itemName, itemName).let {
            contentView.setDescriptionText(it)
        }

        context.getString(R.string.yes).let {
            contentView.setYesButton(it, object: NUIClickListener() {
                override fun onSwallowClick(view: View) {
                    showSettlementFundItemConfirm()
                }
            })
        }

        context.getString(R.string.no).let {
            contentView.setNoButton(it, object: NUIClickListener() {
                override fun onSwallowClick(view: View) {
                    // Disagreeing carries the GetPolicyList tag, just like the child's success
                    // result, so the receiver can tell outcomes apart only by code.
                    val result = NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_DISAGREE.code, "Not agree", "Not agree").also {
                        it.requestTag = NXToyRequestTag.GetPolicyList.value
                    }
                    handleResult(result)
                    dismiss()
                }
            })
        }

        // The close button reports a user cancel without opening the child.
        contentView.setOnCloseButtonClickListener(object: NUIClickListener() {
            override fun onSwallowClick(view: View) {
                val result = NXToyResult(
                    NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.code,
                    "user cancel",
                    "user cancel"
                )
                handleResult(result)
            }
        })

        // Routes the view's back button through onBackPressed, so the on-screen back and the
        // system back give the same cancel result.
        contentView.setOnBackButtonClickListener(object: NUIClickListener() {
            override fun onSwallowClick(view: View) {
                onBackPressed()
            }
        })

        return contentView
    }

    /**
     * Sends the cancel result through handleResult before the base back handling runs.
     */
    override fun onBackPressed() {
        val result = NXToyResult(
            NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.code,
            "user cancel",
            "user cancel"
        )
        handleResult(result)
        super.onBackPressed()
    }

    fun setPolicyTerms(policyTerms: List<NXToyTerm>) {
        this.policyTerms = policyTerms
    }

    fun setResultListener(listener: (NXToyResult) -> Unit) {
        this.resultListener = listener
    }
}
