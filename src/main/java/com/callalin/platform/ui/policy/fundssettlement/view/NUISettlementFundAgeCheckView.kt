package com.callalin.platform.ui.policy.fundssettlement.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.callalin.platform.ui.R

/** Root of nui_settlement_fund_age_check_view: title, description, birth year and month, confirm. */
class NUISettlementFundAgeCheckView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var titleView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var birthDayView: EditText
    private lateinit var confirmButton: Button
    private lateinit var closeButton: View

    override fun onFinishInflate() {
        super.onFinishInflate()
        titleView = requireViewById(R.id.settlementFundTitle)
        descriptionView = requireViewById(R.id.settlementFundDescription)
        birthDayView = requireViewById(R.id.settlementFundBirthDay)
        confirmButton = requireViewById(R.id.settlementFundConfirmButton)
        closeButton = requireViewById(R.id.settlementFundCloseButton)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setDescriptionText(text: String) {
        descriptionView.text = text
    }

    fun setBirthDay(text: String) {
        birthDayView.setText(text)
    }

    fun setConfirmButtonEnabled(enabled: Boolean) {
        confirmButton.isEnabled = enabled
    }

    fun setConfirmButton(text: String, listener: OnClickListener?) {
        confirmButton.text = text
        confirmButton.setOnClickListener(listener)
    }

    fun setOnBirthDayEditTextClickListener(listener: OnClickListener?) {
        birthDayView.setOnClickListener(listener)
    }

    fun setOnCloseButtonClickListener(listener: OnClickListener?) {
        closeButton.setOnClickListener(listener)
    }
}
