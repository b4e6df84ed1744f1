/*
 * Shows a purchase confirmation for a settlement-fund item, then asks a second yes/no question
 * before reporting success. newInstance packs the item data into the fragment arguments, and
 * createView reads them back into fields and fills the view using strings from a Japanese-locale
 * context. Callers must call setPolicyTerms before the view is created, because the terms are read
 * only in createView, and should set the result listener before showing the dialog. Every way out
 * goes through handleResult, which tells the listener first and then dismisses: confirming sends
 * code 0 tagged GetPolicyList, and the close button or back sends SETTLEMENT_FUND_USER_CANCELED.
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
import com.callalin.platform.ui.auth.terms.NXPTermsManager
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.policy.fundssettlement.view.NUISettlementFundItemConfirmView
import com.callalin.platform.ui.util.NUILocaleManager

class NUIFundsSettlementItemConfirmDialog : NUIDialogBase(), NUIProgressView<NUIProgressBar> {
    companion object {
        const val TAG = "NUIFundsSettlementItemConfirmDialog"
        const val KEY_ITEM_NAME = "itemName"
        const val KEY_ITEM_DETAILS_LIST = "itemDetailsList"
        const val KEY_TOTAL_PRICE = "totalPrice"

        /**
         * Stores the item name, detail lines and total price as arguments, together with the
         * default theme resolved from the activity. The list is copied into an ArrayList because a
         * Bundle stores string lists only in that type.
         */
        fun newInstance(
            activity: Activity,
            itemName: String,
            itemDetailsList: List<String>,
            totalPrice: String
        ): NUIFundsSettlementItemConfirmDialog {
            val dialog = NUIFundsSettlementItemConfirmDialog()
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
     * Built on first access from the activity; it fills its parent and starts hidden.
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

    /**
     * Assigned in createView and used for every user-facing string. Reading it before createView
     * throws, because it is lateinit.
     */
    private lateinit var context: Context
    private var resultListener: ((NXToyResult) -> Unit)? = null

    private var itemName: String = ""
    private var itemDetailsList: List<String> = emptyList()
    /**
     * Fixed at first read, which happens in createView after itemDetailsList is assigned. Reading
     * it earlier would freeze an empty string. For example, ["A", "B"] becomes "A\n\nB", with a
     * blank line between entries.
     */
    private val itemsString: String by lazy {
        itemDetailsList.joinToString(separator = "\n\n")
    }
    private var totalPrice: String = ""
    private var policyTerms: List<NXToyTerm> = emptyList()

    /**
     * The listener is called before dismiss, so the caller gets the result while this dialog is
     * still attached. A missing listener just means the result is dropped.
     */
    private fun handleResult(result: NXToyResult) {
        resultListener?.invoke(result)
        dismiss()
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {

        val contentView =
            inflater.inflate(R.layout.nui_settlement_fund_item_confirm_view, container, false)
                    as NUISettlementFundItemConfirmView

        context = NUILocaleManager.localizedContext(applicationContext, NXPLocale.LOCALE.JA_JP)

        // If an argument is missing, it falls back to an empty value instead of null.
        itemName = arguments.getString(KEY_ITEM_NAME) ?: ""
        itemDetailsList = arguments.getStringArrayList(KEY_ITEM_DETAILS_LIST) ?: emptyList()
        totalPrice = arguments.getString(KEY_TOTAL_PRICE) ?: ""

        context.getString(R.string.npsettlementfund_item_confirm_title).let {
            contentView.setTitle(it)
        }

        contentView.setItemDetailText(itemsString)
        contentView.setItemPriceText(totalPrice)

        // Each term becomes a bulleted row that opens that term's detail by termID. An empty list
        // adds no rows.
        policyTerms.forEach {
            contentView.addTerm("· ${it.title}", object:
                NUIClickListener() {
                override fun onSwallowClick(view: View) {
                    NXPTermsManager.getInstance().showTermsDetail(activity, it.termID)
                }
            })
        }

        context.getString(R.string.npsettlementfund_item_purchase).let {
            contentView.setOnConfirmButton(it, object: NUIClickListener() {
                override fun onSwallowClick(view: View) {
                    onConfirm()
                }
            })
        }

        // Closing reports a user cancel rather than a silent dismiss, so the caller always
        // receives one outcome.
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

        return contentView
    }

    /**
     * Asks once more in an alert before treating the purchase as confirmed. The message lists the
     * details with single newlines, so ["A", "B"] with "¥100" fills the format's placeholders with
     * "A\nB" and "¥100".
     */
    private fun onConfirm() {
        val alertDialog = NUIAlertDialog(activity)
        val msg = context.getString(R.string.npsettlementfund_item_confirm_desc).format(
            itemDetailsList.joinToString(separator = "\n"), totalPrice
        )
        alertDialog.setMessage(msg)
        alertDialog.setPositiveButton(context.getString(R.string.yes), object:
            NUIClickListener() {
            override fun onSwallowClick(view: View) {
                // Success uses code 0 and carries the GetPolicyList request tag, which lets the
                // receiver tell which flow produced it.
                val result = NXToyResult(0, "", "").also {
                    it.requestTag = NXToyRequestTag.GetPolicyList.value
                }
                handleResult(result)
            }

        })
        // No listener is attached here, so choosing No sends no result from this dialog.
        alertDialog.setNegativeButton(context.getString(R.string.no), null)
        alertDialog.show()
    }

    fun setPolicyTerms(policyTerms: List<NXToyTerm>) {
        this.policyTerms = policyTerms
    }

    fun setResultListener(listener: (NXToyResult) -> Unit) {
        this.resultListener = listener
    }

    /**
     * Reports the cancel before delegating to the base back handling.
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
}
