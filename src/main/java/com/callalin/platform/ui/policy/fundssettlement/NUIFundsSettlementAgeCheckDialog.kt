/*
 * Collects a birth year and month before a funds-settlement purchase, with every string read from
 * a Japanese-localized context. Item name, details and price come in through the arguments set by
 * newInstance. The validator, terms and result listener are set with setters and must be in place
 * before the user confirms. Picking a date enables the confirm button. Answering yes sends the
 * date to the validator, whose callback opens an item or parent confirmation dialog. Their result,
 * or a cancel from back or close, goes to the result listener and dismisses this dialog.
 */
package com.callalin.platform.ui.policy.fundssettlement

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.common.NUIDatePickerDialog
import com.callalin.platform.ui.common.NUIDatePickerView
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.policy.fundssettlement.view.NUISettlementFundAgeCheckView
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.util.NUIToastUtil

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class NUIFundsSettlementAgeCheckDialog : NUIDialogBase(), NUIProgressView<NUIProgressBar> {

  /**
   * Created on first access from the host activity; it fills its parent and stays hidden until
   * validate calls showProgress.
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

  private lateinit var context: Context
  /**
   * A value of -1 means no date has been picked yet, so onConfirm does nothing until the picker
   * has set both fields.
   */
  private var currentYear = -1
  private var currentMonth = -1
  /**
   * Receives the activity, the year-month string and a callback that takes a return code, an error
   * message and a parent age check code.
   */
  private var policyValidation: ((Activity, String, (Int, String, Int) -> Unit) -> Unit)? = null
  private var resultListener: ((NXToyResult) -> Unit)? = null

  private var itemName = ""
  private var itemDetailsList = emptyList<String>()
  private var totalPrice = ""
  private var policyTerms: List<NXToyTerm> = emptyList()

  /**
   * Called by both confirmation dialogs' listeners and by onBackPressed, so every exit path
   * reports a result and closes this dialog.
   */
  private fun handleResult(result: NXToyResult) {
    resultListener?.invoke(result)
    dismiss()
  }

  /**
   * Passes the same item data and terms to the child dialog; its result comes back through
   * handleResult, so this dialog closes too.
   */
  private fun showSettlementFundItemConfirm() {
    NUIFundsSettlementItemConfirmDialog.newInstance(activity, itemName, itemDetailsList, totalPrice).also { dialog ->
      dialog.setResultListener {
        handleResult(it)
      }
      dialog.setPolicyTerms(policyTerms)
      dialog.showDialog(activity, "NUIFundsSettlementItemConfirmDialog")
    }
  }

  /**
   * Sends the selected birth year and month to the policy validation.
   * On success, code 1 continues to the item confirmation, codes 0 and 2 to the parent confirmation;
   * on failure the error text is shown as a toast.
   */
  private fun validate() {
    // Year and two-digit month with no separator, e.g. 2001 and 3 give "200103".
    val yearMonth = buildString {
      append(currentYear)
      append(currentMonth.toString().padStart(2, '0'))
    }
    showProgress()
    // If no validator is set, the safe call yields null and the elvis operator hides the progress
    // bar at once.
    policyValidation?.invoke(activity, yearMonth) { returnCode, errorMessage, parentAgeCheckCode ->
      hideProgress()
      if (returnCode == NXToyErrorCode.SUCCESS.code) {
        // Any other parent age check code does nothing, which leaves this dialog open.
        when (parentAgeCheckCode) {
          1 -> {
            showSettlementFundItemConfirm()
          }

          0, 2 -> {
            NUIFundsSettlementParentConfirmDialog.newInstance(activity, itemName, itemDetailsList, totalPrice).also { dialog ->
              dialog.setResultListener {
                handleResult(it)
              }
              dialog.setPolicyTerms(policyTerms)
              dialog.showDialog(activity, "NUIFundsSettlementParentConfirmDialog")
            }
          }

          else -> {}
        }
      } else {
        // Launched on MainScope so the toast is shown on the main thread even when the callback
        // arrives from another thread.
        MainScope().launch {
          NUIToastUtil.show(activity, errorMessage, Toast.LENGTH_SHORT)
        }
      }
    } ?: hideProgress()
  }

  override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
    // The progress bar is added as the last child so that it draws over the rest of the layout.
    val view = inflater.inflate(R.layout.nui_settlement_fund_age_check_view, container, false) as NUISettlementFundAgeCheckView
    view.addView(progressView)

    // Kept in a field because the picker listener and onConfirm format their strings with this
    // same context.
    context = NUILocaleManager.localizedContext(applicationContext, NXPLocale.LOCALE.JA_JP)
    // Missing arguments fall back to an empty string or an empty list.
    itemName = arguments.getString(KEY_ITEM_NAME) ?: ""
    itemDetailsList = arguments.getStringArrayList(KEY_ITEM_DETAILS_LIST) ?: emptyList()
    totalPrice = arguments.getString(KEY_TOTAL_PRICE) ?: ""

    view.setTitle(context.getString(R.string.npsettlementfund_title))

    val descriptionText = context.getString(R.string.npsettlementfund_desc).format(itemName)
    view.setDescriptionText(descriptionText)

    val pickerListener = object : NUIDatePickerView.NXPDatePickerListener {
      override fun onConfirm(year: Int, month: Int) {
        currentYear = year
        currentMonth = month
        // The month is passed unpadded here, unlike the zero-padded month that validate sends.
        val birthDay = context.getString(R.string.npsettlementfund_birthday).format(currentYear, currentMonth)
        view.setBirthDay(birthDay)
        // The button is enabled only after the first date is picked and is never disabled again.
        view.setConfirmButtonEnabled(true)
      }

      // Cancelling keeps any date picked earlier.
      override fun onCancel() {

      }
    }
    view.setConfirmButton(context.getString(R.string.confirm), object : NUIClickListener() {
      override fun onSwallowClick(view: View) {
        onConfirm()
      }
    })

    view.setOnBirthDayEditTextClickListener(object : NUIClickListener() {
      override fun onSwallowClick(view: View) {
        // When the dialog is detached from its activity, activity is null and the click is
        // ignored.
        val target: Activity = activity ?: return
        NUIDatePickerDialog.newInstance(target).run {
          setDatePickerListener(pickerListener)
          showDialog(target, "NUIDatePickerDialog")
        }
      }
    })

    view.setOnCloseButtonClickListener(object : NUIClickListener() {
      override fun onSwallowClick(view: View) {
        // The close button takes the same cancel path as the back key.
        onBackPressed()
      }
    })

    return view
  }

  private fun onConfirm() {
    if (currentYear < 1 || currentMonth < 1) {
      return
    }
    val message = context.getString(R.string.npsettlementfund_birthday_confirm_desc).format(currentYear.toString(), currentMonth.toString())
    NUIAlertDialog(activity).run {
      setMessage(message)
      // Qualified so the localized field is used, not a context member of the alert dialog
      // receiver.
      setPositiveButton(this@NUIFundsSettlementAgeCheckDialog.context.getString(R.string.yes), object : NUIClickListener() {
        override fun onSwallowClick(view: View) {
          validate()
        }
      })
      // With no listener on "no", validation does not start and the picked date is kept.
      setNegativeButton(this@NUIFundsSettlementAgeCheckDialog.context.getString(R.string.no), null)
      show()
    }
  }

  override fun onBackPressed() {
    // handleResult dismisses this dialog before super.onBackPressed runs.
    handleResult(NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.code, "user cancel", "user cancel"))
    super.onBackPressed()
  }

  fun setPolicyTerms(policyTerms: List<NXToyTerm>) {
    this.policyTerms = policyTerms
  }

  fun setPolicyValidation(policyValidation: (Activity, String, (Int, String, Int) -> Unit) -> Unit) {
    this.policyValidation = policyValidation
  }

  fun setResultListener(listener: (NXToyResult) -> Unit) {
    this.resultListener = listener
  }

  companion object {
    const val TAG = "NUIFundsSettlementAgeCheckDialog"
    const val KEY_ITEM_NAME = "itemName"
    const val KEY_ITEM_DETAILS_LIST = "itemDetailsList"
    const val KEY_TOTAL_PRICE = "totalPrice"

    @JvmStatic
    fun newInstance(activity: Activity, itemName: String, itemDetailsList: List<String>, totalPrice: String): NUIFundsSettlementAgeCheckDialog {
      return NUIFundsSettlementAgeCheckDialog().apply {
        arguments = Bundle().apply {
          // Stores the default theme for this activity under the "android:theme" key in the
          // arguments.
          putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
          putString(KEY_ITEM_NAME, itemName)
          // The list is copied into an ArrayList because putStringArrayList accepts only
          // ArrayList.
          putStringArrayList(KEY_ITEM_DETAILS_LIST, ArrayList(itemDetailsList))
          putString(KEY_TOTAL_PRICE, totalPrice)
        }
      }
    }
  }
}
