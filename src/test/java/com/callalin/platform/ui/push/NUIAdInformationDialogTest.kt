package com.callalin.platform.ui.push

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core_ktx.idleMainUntil
import com.callalin.core_ktx.startStandIn
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.awaitAlert
import com.callalin.platform.ui.auth.clickPositive
import com.callalin.platform.ui.auth.hostActivity
import com.callalin.platform.ui.auth.messageText
import com.callalin.platform.ui.auth.signIn
import com.callalin.platform.ui.model.NUIError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import stubs.rest.RestStandInServer
import stubs.rest.ToyAuthStandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NUIAdInformationDialogTest {
    private lateinit var server: RestStandInServer
    private lateinit var ann: ToyAuthStandIn.User
    private lateinit var activity: Activity
    private var closed: NUIError? = null

    @Before
    fun setUp() {
        server = startStandIn()
        ann = server.toy.addUser(ToyAuthStandIn.User("guid-ann", "np-ann", 1, "ann@mail.example"))
        ann.policyStatus.putAll(mapOf(1 to 2, 2 to 2, 4 to 1, 5 to 1))
        ann.pushPolicies["ad"] = mapOf("enable" to false)
        ann.pushPolicies["night"] = mapOf("enable" to false)
        signIn(ann)
        activity = hostActivity()
        NUIPush.instance.showAdInformation(activity, NUIPushMenuOption(title = "Ads"), { closed = it })
    }

    @After
    fun tearDown() = server.close()

    private fun rows(): RecyclerView {
        var list: RecyclerView? = null
        idleMainUntil {
            list = (activity.fragmentManager.findFragmentByTag(NUIAdInformationDialog.TAG) as NUIAdInformationDialog?)
                ?.view?.findViewById(R.id.simpleListView)
            list?.adapter?.itemCount == 5
        }
        list!!.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list!!.layout(0, 0, 1080, 4000)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        return list!!
    }

    private fun row(list: RecyclerView, position: Int) = list.getChildAt(position)
    private fun title(list: RecyclerView, position: Int) = row(list, position).findViewById<TextView>(R.id.adInformationTitle)!!.text.toString()
    private fun switch(list: RecyclerView, position: Int) = row(list, position).findViewById<CompoundButton>(R.id.adInformationSwitch)!!

    @Test
    fun showsTheRowsAndTurnsAdPushOnWithTheCompanyAndDate() {
        val list = rows()
        assertEquals("Alarms and reminders", title(list, 4))
        assertFalse(switch(list, 0).isChecked)
        assertFalse(switch(list, 1).isEnabled)

        switch(list, 0).performClick()
        val alert = awaitAlert()
        assertTrue(alert.messageText(), Regex(""".*\(\d{4}\.\d{2}\.\d{2}\)\.""").matches(alert.messageText()))
        assertEquals(mapOf("enable" to true), ann.pushPolicies["ad"])
        alert.clickPositive()
    }

    @Test
    fun emailConsentSendsTheAddressAndClosingReportsZero() {
        val list = rows()
        switch(list, 3).performClick()
        awaitAlert().clickPositive()
        assertEquals(1, ann.policyStatus[2])
        assertEquals("ann@mail.example", ann.policyValues[2])

        (activity.fragmentManager.findFragmentByTag(NUIAdInformationDialog.TAG) as NUIAdInformationDialog).onBackPressed()
        assertEquals(0, closed!!.code)
    }
}
