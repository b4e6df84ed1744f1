/*
 * Wraps an inflated image button and progress bar in a constraint layout, swapping between the
 * button's drawable and a spinner. showLoading, showContent and setEnabled post their view changes
 * to the main looper, so they may be called from any thread and run in call order after pending
 * main-thread work.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import io.lorralor.sharedmodule.R

// It shows button with loading indicator.
class MTKRoundImageButton(context: Context, attrs: AttributeSet?): ConstraintLayout(context, attrs) {

    var button: ImageButton? = null
    var progressBar: ProgressBar? = null

    var src: Drawable? = null

    /**
     * The drawable is set only when XML attributes are present; src falls back to
     * round_image_button_default when the src attribute is absent.
     */
    init {
        View.inflate(context, R.layout.mtk_round_image_button, this)
        button = findViewById(R.id.button)
        progressBar = findViewById(R.id.progress_bar)

        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MTKRoundImageButton, 0, 0)
            src = typedArray.getDrawable(R.styleable.MTKRoundImageButton_src)
            if (src == null) {
                src = ContextCompat.getDrawable(context, R.drawable.round_image_button_default)
            }
            button?.setImageDrawable(src)
            typedArray.recycle()
        }
    }

    private fun applyLoading(button: MTKRoundImageButton) {
        button.button?.setImageDrawable(null)
        button.progressBar?.visibility = VISIBLE
        button.button?.isEnabled = false
    }

    fun showLoading() {
        Handler(Looper.getMainLooper()).post {
            applyLoading(this)
        }
    }

    /**
     * Restores the saved src and always re-enables the inner button, so a setEnabled(false) posted
     * earlier is undone by a later showContent.
     */
    private fun applyContent(button: MTKRoundImageButton) {
        button.button?.setImageDrawable(button.src)
        button.progressBar?.visibility = GONE
        button.button?.isEnabled = true
    }
    fun showContent() {
        Handler(Looper.getMainLooper()).post {
            applyContent(this)
        }
    }

    private fun applyEnabled(button: MTKRoundImageButton, enabled: Boolean) {
        button.button?.isEnabled = enabled
    }

    /**
     * The container's state changes at once, while the inner button follows once the posted
     * runnable runs.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        Handler(Looper.getMainLooper()).post {
            applyEnabled(this, enabled)
        }
    }

    /**
     * Set on both the container and the inner button, since the clickable inner button takes its
     * own touches.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        button?.setOnClickListener(l)
    }

}
