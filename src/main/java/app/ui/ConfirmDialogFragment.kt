package app.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.support.StringResolver

/** A confirm/cancel dialog built with chained setters; confirm runs the listener. */
class ConfirmDialogFragment : DialogFragment() {
    private var title: String? = null
    private var body: String? = null
    private var confirmText: String? = null
    private var cancelText: String? = null
    private var confirmListener: (() -> Unit)? = null

    fun setTitle(title: String) = apply { this.title = title }
    fun setBody(body: String) = apply { this.body = body }
    fun setConfirmText(text: String) = apply { confirmText = text }
    fun setCancelText(text: String) = apply { cancelText = text }
    fun setConfirmListener(listener: () -> Unit) = apply { confirmListener = listener }

    fun showInActivity(activity: AppCompatActivity) = show(activity.supportFragmentManager, TAG)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt after a rotation or a process restart, it has lost its texts and listener, so it
        // closes rather than show an empty dialog whose confirm does nothing.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(body)
            .setPositiveButton(confirmText ?: StringResolver.getOkText(requireContext())) { _, _ -> confirmListener?.invoke() }
            .setNegativeButton(cancelText ?: StringResolver.getCancelText(requireContext())) { _, _ -> dismiss() }
            .create()

    companion object {
        private const val TAG = "ConfirmDialogFragment"
    }
}
