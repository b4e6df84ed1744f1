package com.callalin.platform.ui.common

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIDialogBase

/**
 * Shows a [NUIDatePickerView]. Confirm and cancel reach the listener, then close the dialog; back
 * counts as cancel.
 */
class NUIDatePickerDialog : NUIDialogBase() {

    private var datePickerListener: NUIDatePickerView.NXPDatePickerListener? = null

    fun setDatePickerListener(listener: NUIDatePickerView.NXPDatePickerListener?) {
        datePickerListener = listener
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.nui_date_picker_view, container, false) as NUIDatePickerView
        view.setDatePickerListener(object : NUIDatePickerView.NXPDatePickerListener {
            override fun onConfirm(year: Int, month: Int) {
                datePickerListener?.onConfirm(year, month)
                dismiss()
            }

            override fun onCancel() {
                datePickerListener?.onCancel()
                dismiss()
            }
        })
        return view
    }

    override fun onBackPressed() {
        datePickerListener?.onCancel()
        super.onBackPressed()
    }

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity): NUIDatePickerDialog {
            return NUIDatePickerDialog().apply {
                arguments = Bundle().apply {
                    putInt("android:theme", getToyDefaultTheme(activity))
                }
            }
        }
    }
}
