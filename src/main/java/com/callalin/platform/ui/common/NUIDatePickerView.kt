package com.callalin.platform.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.NumberPicker
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import java.util.Calendar

/**
 * A year and month picker (layout nui_date_picker_view). Years run from [MIN_YEAR] to this year and
 * months from 1 to 12; both start at today's. Confirm hands the picked year and month to the
 * listener, cancel tells it so.
 */
class NUIDatePickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface NXPDatePickerListener {
        fun onConfirm(year: Int, month: Int)
        fun onCancel()
    }

    private lateinit var yearPicker: NumberPicker
    private lateinit var monthPicker: NumberPicker
    private var listener: NXPDatePickerListener? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        val today = Calendar.getInstance()
        yearPicker = requireViewById<NumberPicker>(R.id.nuiDatePickerYear).apply {
            minValue = MIN_YEAR
            maxValue = today.get(Calendar.YEAR)
            value = maxValue
            wrapSelectorWheel = false
        }
        monthPicker = requireViewById<NumberPicker>(R.id.nuiDatePickerMonth).apply {
            minValue = 1
            maxValue = 12
            value = today.get(Calendar.MONTH) + 1
        }
        requireViewById<View>(R.id.nuiDatePickerConfirm).setOnClickListener(object : NUIClickListener() {
            override fun onSwallowClick(view: View) {
                listener?.onConfirm(yearPicker.value, monthPicker.value)
            }
        })
        requireViewById<View>(R.id.nuiDatePickerCancel).setOnClickListener(object : NUIClickListener() {
            override fun onSwallowClick(view: View) {
                listener?.onCancel()
            }
        })
    }

    fun setDatePickerListener(listener: NXPDatePickerListener?) {
        this.listener = listener
    }

    companion object {
        const val MIN_YEAR = 1900
    }
}
