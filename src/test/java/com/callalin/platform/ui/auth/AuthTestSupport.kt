package com.callalin.platform.ui.auth

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.idleMainUntil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubs.rest.ToyAuthStandIn

/** The activity playing the host game. */
fun hostActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get().also {
    NUIAuth.applicationContext = RuntimeEnvironment.getApplication()
}

/** Signs the user in on the device with the token the stand-in knows. */
fun signIn(user: ToyAuthStandIn.User) = NXToySessionManager.getInstance()
    .onUpdateUser(NXToySession(user.guid, user.npToken, user.loginType).apply { emailId = user.email })

/** Waits for a new NUIAlertDialog to show and returns it. */
fun awaitAlert(): NUIAlertDialog {
    var dialog: Dialog? = null
    idleMainUntil { dialog = ShadowDialog.getLatestDialog(); dialog is NUIAlertDialog && dialog!!.isShowing }
    return dialog as NUIAlertDialog
}

fun NUIAlertDialog.messageText(): String = findViewById<TextView>(R.id.nuiAlertMessage)!!.text.toString()

fun NUIAlertDialog.clickPositive() = findViewById<TextView>(R.id.nuiAlertPositiveButton)!!.performClick()

fun NUIAlertDialog.clickNegative() = findViewById<TextView>(R.id.nuiAlertNegativeButton)!!.performClick()
