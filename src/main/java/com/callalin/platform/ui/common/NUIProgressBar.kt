package com.callalin.platform.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.callalin.platform.ui.R

/**
 * A busy overlay: a dimmed layer with a spinning indicator in its centre. It takes the touches
 * meant for the views under it while it is shown.
 */
class NUIProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        setBackgroundColor(context.getColor(R.color.nui_progress_overlay))
        isClickable = true
        isFocusable = true
        addView(
            ProgressBar(context).apply { isIndeterminate = true },
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        )
    }
}
