package com.callalin.platform.ui.policy

import android.app.Activity
import android.app.DialogFragment
import android.view.View
import android.widget.NumberPicker
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.idleMainUntil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.awaitAlert
import com.callalin.platform.ui.auth.clickPositive
import com.callalin.platform.ui.auth.hostActivity
import com.callalin.platform.ui.policy.fundssettlement.NUIFundsSettlementAgeCheckDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NUIFundsSettlementTest {
    private lateinit var activity: Activity
    private val sent = mutableListOf<String>()
    private var result: NXToyResult? = null

    /** Picks March 2012 in the age check and confirms it; the policy check answers parentAgeCheckCode. */
    private fun ageCheck(parentAgeCheckCode: Int) {
        activity = hostActivity()
        NUIFundsSettlementAgeCheckDialog.newInstance(activity, "Gem pack", listOf("Gem x100"), "¥480").apply {
            setPolicyValidation { _, yearMonth, answer -> sent.add(yearMonth); answer(0, "", parentAgeCheckCode) }
            setResultListener { result = it }
            showDialog(this@NUIFundsSettlementTest.activity, NUIFundsSettlementAgeCheckDialog.TAG)
        }
        val ageView = shown(NUIFundsSettlementAgeCheckDialog.TAG)
        ageView.findViewById<View>(R.id.settlementFundBirthDay)!!.performClick()
        val picker = shown("NUIDatePickerDialog")
        picker.findViewById<NumberPicker>(R.id.nuiDatePickerYear)!!.value = 2012
        picker.findViewById<NumberPicker>(R.id.nuiDatePickerMonth)!!.value = 3
        picker.findViewById<View>(R.id.nuiDatePickerConfirm)!!.performClick()
        ageView.findViewById<View>(R.id.settlementFundConfirmButton)!!.performClick()
        awaitAlert().clickPositive()
    }

    private fun shown(tag: String): View {
        var dialog: DialogFragment? = null
        idleMainUntil { dialog = activity.fragmentManager.findFragmentByTag(tag) as DialogFragment?; dialog?.view != null }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        return dialog!!.view!!
    }

    @Test
    fun minorWhoseParentDisagreesIsRefused() {
        ageCheck(parentAgeCheckCode = 0)
        assertEquals(listOf("201203"), sent)
        shown("NUIFundsSettlementParentConfirmDialog").findViewById<View>(R.id.settlementFundNoButton)!!.performClick()
        assertEquals(NXToyErrorCode.SETTLEMENT_FUND_DISAGREE.code, result!!.errorCode)
        assertEquals(NXToyRequestTag.GetPolicyList.value, result!!.requestTag)
    }

    @Test
    fun backOnTheParentConfirmReportsUserCancel() {
        ageCheck(parentAgeCheckCode = 2)
        shown("NUIFundsSettlementParentConfirmDialog").findViewById<View>(R.id.settlementFundBackButton)!!.performClick()
        assertEquals(NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.code, result!!.errorCode)
    }

    @Test
    fun adultConfirmsTheItemAndBuys() {
        ageCheck(parentAgeCheckCode = 1)
        shown("NUIFundsSettlementItemConfirmDialog").findViewById<View>(R.id.settlementFundConfirmButton)!!.performClick()
        awaitAlert().clickPositive()
        assertEquals(0, result!!.errorCode)
        assertEquals(NXToyRequestTag.GetPolicyList.value, result!!.requestTag)
    }
}
