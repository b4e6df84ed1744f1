package dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.support.StringResolver

/** Tells why permissions are needed; the positive button (its label a string key) runs [onPositive]. */
class PermissionDialog {
    private var message: String = ""
    private var positive: () -> Unit = {}
    private var positiveLabelKey: String = "common_text_ok"

    fun message(message: String) = apply { this.message = message }
    fun onPositive(action: () -> Unit) = apply { positive = action }
    fun positiveLabelKey(key: String) = apply { positiveLabelKey = key }

    fun show(activity: Activity): AlertDialog = AlertDialog.Builder(activity)
        .setMessage(message)
        .setPositiveButton(StringResolver.getStringById(activity, positiveLabelKey)) { _, _ -> positive() }
        .setNegativeButton(StringResolver.getCancelText(activity), null)
        .show()
}
