package com.callalin.platform.ui.policy.fundssettlement.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.callalin.platform.ui.R

/** Root of nui_settlement_fund_parent_confirm_view: back, close, title, description, yes and no. */
class NUISettlementFundParentConfirmView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var titleView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var yesButton: Button
    private lateinit var noButton: Button
    private lateinit var closeButton: View
    private lateinit var backButton: View

    override fun onFinishInflate() {
        super.onFinishInflate()
        titleView = requireViewById(R.id.settlementFundTitle)
        descriptionView = requireViewById(R.id.settlementFundDescription)
        yesButton = requireViewById(R.id.settlementFundYesButton)
        noButton = requireViewById(R.id.settlementFundNoButton)
        closeButton = requireViewById(R.id.settlementFundCloseButton)
        backButton = requireViewById(R.id.settlementFundBackButton)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setDescriptionText(text: String) {
        descriptionView.text = text
    }

    fun setYesButton(text: String, listener: OnClickListener?) {
        yesButton.text = text
        yesButton.setOnClickListener(listener)
    }

    fun setNoButton(text: String, listener: OnClickListener?) {
        noButton.text = text
        noButton.setOnClickListener(listener)
    }

    fun setOnCloseButtonClickListener(listener: OnClickListener?) {
        closeButton.setOnClickListener(listener)
    }

    fun setOnBackButtonClickListener(listener: OnClickListener?) {
        backButton.setOnClickListener(listener)
    }
}
