/*
 * Activity extensions that show messages and errors in a Snackbar attached to the content view.
 * `showError` turns a throwable into a message through `ErrorUtils` and passes it to
 * `showSnackbar`, adding a retry action when a callback is given. It can also report the error.
 */
package app.support

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import app.cloud.AppConfig
import enums.Environment
import com.google.android.material.snackbar.Snackbar
import io.lorralor.sharedmodule.Platform

fun Activity.showSnackbar(message: String?, actionTitle: String?, onAction: ((Unit) -> Unit)?) {
    val parentView = findViewById<View>(android.R.id.content)!!
    val msg = message?: "NO MESSAGE"

    // Debug builds keep the snackbar visible until it is dismissed. Other environments use the
    // long timeout.
    val snackbar = if (AppConfig.environment === Environment.DEBUG) {
        Snackbar.make(parentView, msg, Snackbar.LENGTH_INDEFINITE)
    } else {
        Snackbar.make(parentView, msg, Snackbar.LENGTH_LONG)
    }

    val txtView =
        snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
    // Lets longer messages wrap to at most five lines.
    txtView?.maxLines = 5

    // A null or blank title produces an OK button that only dismisses. Otherwise the action runs
    // the callback through `Platform.execute`.
    if (actionTitle == null || actionTitle.isBlank()) {
        snackbar.setAction(StringResolver.getOkText(this)) { view -> snackbar.dismiss() }
    } else {
        snackbar.setAction(actionTitle) {
            Platform.execute {
                onAction?.invoke(Unit)
            }
        }
    }
    snackbar.show()
}

fun getLocalizedString(context: Context?, key: String): String {
    // A null context yields an empty string instead of a lookup.
    if (context == null) return ""
    return StringResolver.getStringById(context, key)
}

fun Activity.showError(
    exception: Throwable?,
    reportError: Boolean,
    onRetry: ((Unit) -> Unit)?
) {
    exception?.printStackTrace()
    val errMsg: String = exception?.let { with(ErrorUtils) { it.getErrorMessage() } } ?: "No error message found."

    // Outside debug, the two session-token messages are neither shown nor reported. Every other
    // message is shown.
    if (AppConfig.environment === Environment.DEBUG || ((errMsg != "Invalid session token") && (errMsg != "Session token is expired."))) {
        if (onRetry != null) {
            showSnackbar(
                errMsg, StringResolver.getStringById(
                    this, "common_text_retry"
                ), onRetry
            )
        } else {
            showSnackbar(errMsg, null, null)
        }

        // Reporting happens only inside the shown branch, so suppressed session errors are never
        // reported.
        if (reportError) {
            ErrorUtils.reportThrowable(exception)
        }
    }
}
