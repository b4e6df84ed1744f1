/*
 * Runs a LINE login from an activity and suspends until it ends, returning a result code with a
 * bundle of login data. doLineLogin asks the view type finder which surface to use. It then either
 * shows a web dialog whose redirect-scheme listeners resume the coroutine, or launches a Custom
 * Tab activity for result and waits on a callback registered under providerCode. The callbacks
 * resume through safeResume with one of the companion codes, and FAIL and CANCEL paths carry an
 * empty bundle.
 */
package com.callalin.platform.ui.auth.provider.line

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.platform.ui.auth.provider.NUIWebOAuthViewTypeFinder
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.ui.web.NUIWebInfo
import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener
import kr.co.callalin.mdev.android.activity.NPActivityResultManager
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * providerCode is the request code for the Custom Tab launch, the key for its result callback, and
 * the value that callback checks results against.
 */
class NUILineWebOAuthHelper(private val providerCode: Int) {

    private val viewTypeFinder : NUIWebOAuthViewTypeFinder = NUIWebOAuthViewTypeFinder()

    // Picks a WebView dialog or a Custom Tab depending on what the device supports
    suspend fun doLineLogin(activity: Activity): Pair<Int, Bundle> {
        // The first value is the view type; for CUSTOM_TAB the second is taken as the browser
        // package name.
        val result = viewTypeFinder.getLaunchingViewTypeAndPackage(activity)
        return when (result.first) {
            NUIWebOAuthViewTypeFinder.ViewType.WEB -> doWebViewLogin(activity)
            NUIWebOAuthViewTypeFinder.ViewType.CUSTOM_TAB -> doCustomTabLogin(activity, result.second as String)
        }
    }

    private suspend fun doCustomTabLogin(activity: Activity, packageName: String): Pair<Int, Bundle> =
        suspendCancellableCoroutine { cont ->
            val tabActivityResultCallback = object: NPActivityResultManager.ActivityResultCallback{
                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                    ToyLog.dd("line login request code: $requestCode, result code: $resultCode")
                    // A result for any other request code ends the login as FAIL instead of being
                    // ignored.
                    if (requestCode == providerCode){
                        when (resultCode) {
                            // A success without its bundle carries no login data, so it ends as FAIL.
                            SUCCESS -> {
                                cont.safeResume(data?.getBundleExtra("bundle")?.let { Pair(resultCode, it) } ?: Pair(FAIL, bundleOf()))
                            }
                            FAIL, CANCEL -> { cont.safeResume(Pair(resultCode, bundleOf())) }
                        }
                    } else {
                        cont.safeResume(Pair(FAIL, bundleOf()))
                    }
                }
            }

            // The callback is registered before the launch under the same code that
            // startActivityForResult uses below.
            NPActivityResultManager.getInstance().registerActivityResultCallback(providerCode, tabActivityResultCallback)

            Intent(activity, NUILineWebOAuthCustomTabActivity::class.java).apply {
                action = Intent.ACTION_VIEW
                // The Custom Tab activity receives the chosen browser package under this key.
                putExtra("keyBrowserPackageName", packageName)
                activity.startActivityForResult(this, providerCode)
            }
        }

    private suspend fun doWebViewLogin(activity: Activity): Pair<Int, Bundle> =
        suspendCancellableCoroutine { cont ->
            val dataHandler = NUILineWebOAuthDataHandler(activity)
            // Declared before the listeners so they can capture it and dismiss the dialog once it
            // is created further down.
            var webDialog: NUIWebDialog? = null

            val info = NUIWebInfo(dataHandler.createLoginUri().toString())
            val schemeComplete = "nexonlineauth://${activity.packageName}/complete"
            val schemeFail = "nexonlineauth://${activity.packageName}/fail"
            info.hasTitleBar = false
            info.addSchemeAction(schemeComplete, object : NUIWebSchemeActionListener {
                override fun actionPerformed(scheme: String, schemeData: String) {
                    ToyLog.dd("line login success result: $scheme")
                    (webDialog as NUIWebDialog?)?.dismiss()

                    // A redirect with a state not ours gives an empty bundle: a failure, as on the Custom Tab.
                    val bundle = dataHandler.createLoginResult(schemeData)
                    cont.safeResume(Pair(if (bundle.isEmpty) FAIL else SUCCESS, bundle))
                }
            })

            info.addSchemeAction(schemeFail, object : NUIWebSchemeActionListener {
                override fun actionPerformed(scheme: String, schemeData: String) {
                    ToyLog.e(Authentication.AUTHENTICATION, "line login fail result: $schemeData")
                    (webDialog as NUIWebDialog?)?.dismiss()
                    cont.safeResume(Pair(FAIL, bundleOf()))
                }
            })

            webDialog = NUIWebDialog.newInstance(activity, info, false)
            // Closing the dialog resumes with CANCEL and an empty bundle.
            webDialog.setCloseListener { _, _ ->
                cont.safeResume(Pair(CANCEL, bundleOf()))
            }

            // The dialog is shown under the tag LineLogin; the coroutine stays suspended until a
            // listener above resumes it.
            webDialog.showDialog(activity, "LineLogin")
        }

    /**
     * These codes are the first value of the returned pair; SUCCESS comes only with a non-empty
     * bundle.
     */
    companion object {
        const val SUCCESS = 200
        const val FAIL: Int = 400
        const val CANCEL = 0
    }
}
