/*
 * Round indeterminate spinner whose drawable is chosen from a size attribute, a video flag and
 * ViewUtils.lastUrl. init reads the attributes and calls updateDrawable once. Assigning size or
 * calling setVideoPurpose only stores the value, so updateDrawable must be called again for the
 * change to show.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sharedmodule.SharedDrawable
import io.lorralor.sharedmodule.SharedStyleable

class MTKProgressBarRound(context: Context, attrs: AttributeSet )
    : ProgressBar(context, attrs) {

    var size: Int? = null
    private var videoPurpose = false

    companion object {}

    init {
        // The try/finally recycles the TypedArray even if reading it or updateDrawable throws.
        val a = context.theme.obtainStyledAttributes(attrs, SharedStyleable.ProgressBarRound, 0, 0)

        try {
            // A missing size attribute gives 0, which falls through to the default drawable.
            size = a.getInteger(SharedStyleable.ProgressBarRound_size, 0)
            videoPurpose = a.getBoolean(SharedStyleable.ProgressBarRound_videoPurpose, false)

            updateDrawable()
        } finally {
            a.recycle()
        }
    }

    // Spinner drawable depends on the project mode, the size and whether it is shown over video
    fun updateDrawable() {
        // One literal value of lastUrl selects the ALT_ drawables. Every other value, including
        // null, uses the plain set.
        val projectMode = ViewUtils.lastUrl
        val drawable = when (projectMode) {
            "nexon" -> {
                // Only size 1 has its own drawable, with a video variant. For example, outside
                // that mode, size 1 with videoPurpose true gives SIZE_1_VIDEO, while size 2 gives
                // DEFAULT.
                when (size) {
                    1 -> {
                        if (videoPurpose) {
                            resources.getDrawable(SharedDrawable.ALT_SIZE_1_VIDEO, context.theme)
                        } else {
                            resources.getDrawable(SharedDrawable.ALT_SIZE_1, context.theme)
                        }
                    }
                    else -> {
                        resources.getDrawable(SharedDrawable.ALT_DEFAULT, context.theme)
                    }
                }
            }
            else -> {
                when (size) {
                    1 -> {
                        if (videoPurpose) {
                            resources.getDrawable(SharedDrawable.SIZE_1_VIDEO, context.theme)
                        } else {
                            resources.getDrawable(SharedDrawable.SIZE_1, context.theme)
                        }
                    }
                    else -> {
                        resources.getDrawable(SharedDrawable.DEFAULT, context.theme)
                    }
                }
            }
        }
        indeterminateDrawable = drawable
    }

    fun setVideoPurpose(value: Boolean) {
        videoPurpose = value
    }
}
