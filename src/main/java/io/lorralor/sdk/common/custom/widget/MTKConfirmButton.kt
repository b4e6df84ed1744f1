/*
 * Confirm button built from an inflated layout holding a Button and a ProgressBar, with its label
 * taken from a styleable attribute. showLoading swaps the label for the spinner and disables the
 * button, and hideLoading puts the saved label back. savedText carries the label between those two
 * calls, and setText keeps it current. Loading and enabled changes are posted to the main looper,
 * so they run on the main thread in the order they were called.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import io.lorralor.sharedmodule.SharedColor
import io.lorralor.sharedmodule.SharedId
import io.lorralor.sharedmodule.SharedLayout
import io.lorralor.sharedmodule.SharedString
import io.lorralor.sharedmodule.SharedStyleable

class MTKConfirmButton(context: Context, attrs: AttributeSet?)
    : ConstraintLayout(context, attrs) {

    private var button: Button? = null
    private var progressBar: ProgressBar? = null
    private var savedText: CharSequence? = ""

    init {
        inflate(context, SharedLayout.CONFIRM_BUTTON, this)

        button = findViewById(SharedId.BUTTON)
        progressBar = findViewById(SharedId.PROGRESS_BAR)

        attrs?.let {
            val ta = context.obtainStyledAttributes(attrs,
                SharedStyleable.ConfirmButton, 0, 0)
            // When the text attribute is not set, getResourceId returns SharedString.DEFAULT_TEXT,
            // so the button still gets a label.
            val text = resources.getText(ta.getResourceId(
                SharedStyleable.ConfirmButton_text, SharedString.DEFAULT_TEXT))
            button?.text = text
            savedText = text
            ta.recycle()
        }
    }

    fun showLoading() {
        // The visibility check runs at call time, before the post, so a widget that is GONE
        // ignores the request.
        if (visibility == View.GONE) return
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post {
            if (progressBar == null || progressBar?.visibility != View.VISIBLE) {
                progressBar?.visibility = View.VISIBLE
                // The label is stored before it is blanked so that hideLoading can restore it.
                savedText = button?.text
                button?.text = ""
                if (button?.isEnabled == true) button?.isEnabled = false
            }
        }
    }

    fun hideLoading() {
        if (visibility == View.GONE) return
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post {
            if (progressBar == null || progressBar?.visibility != View.GONE) {
                progressBar?.visibility = View.GONE
                button?.text = savedText
                // isEnabled is the layout's own flag, set by the posted setEnabled. Because posts
                // run in order, calling setEnabled(false) and then hideLoading() leaves the button
                // disabled.
                if (button?.isEnabled == false && isEnabled) button?.isEnabled = true
            }
        }
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener(listener)
        button?.setOnClickListener(listener)
    }

    override fun setEnabled(enabled: Boolean) {
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post {
            super.setEnabled(enabled)
            button?.isEnabled = enabled
            button?.setTextColor(context.getColor(if (enabled) SharedColor.PRIMARY else SharedColor.DISABLED))
        }
    }

    fun setText(str: String) {
        savedText = str
        button?.text = str
    }

    fun setTextColor(color: Int) {
        button?.setTextColor(color)
    }
}
