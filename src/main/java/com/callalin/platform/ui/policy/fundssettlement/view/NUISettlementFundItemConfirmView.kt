package com.callalin.platform.ui.policy.fundssettlement.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.callalin.platform.ui.R

/**
 * Root of nui_settlement_fund_item_confirm_view: title, item details, price, one clickable row
 * per term, and the buy button.
 */
class NUISettlementFundItemConfirmView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var titleView: TextView
    private lateinit var itemDetailView: TextView
    private lateinit var itemPriceView: TextView
    private lateinit var termsContainer: LinearLayout
    private lateinit var confirmButton: Button
    private lateinit var closeButton: View

    override fun onFinishInflate() {
        super.onFinishInflate()
        titleView = requireViewById(R.id.settlementFundTitle)
        itemDetailView = requireViewById(R.id.settlementFundItemDetail)
        itemPriceView = requireViewById(R.id.settlementFundItemPrice)
        termsContainer = requireViewById(R.id.settlementFundTermsContainer)
        confirmButton = requireViewById(R.id.settlementFundConfirmButton)
        closeButton = requireViewById(R.id.settlementFundCloseButton)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setItemDetailText(text: String) {
        itemDetailView.text = text
    }

    fun setItemPriceText(text: String) {
        itemPriceView.text = text
    }

    /** Adds a row showing [text] under the price; a tap on it runs [listener]. */
    fun addTerm(text: String, listener: OnClickListener?) {
        val row = TextView(context).apply {
            this.text = text
            setTextColor(context.getColor(R.color.nui_button_enabled))
            val padding = (8 * resources.displayMetrics.density).toInt()
            setPadding(0, padding, 0, padding)
            setOnClickListener(listener)
        }
        termsContainer.addView(row, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setOnConfirmButton(text: String, listener: OnClickListener?) {
        confirmButton.text = text
        confirmButton.setOnClickListener(listener)
    }

    fun setOnCloseButtonClickListener(listener: OnClickListener?) {
        closeButton.setOnClickListener(listener)
    }
}
