package app.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Full-screen upload overlay that shows a bar and the percent done. It carries the tag 111234 that
 * ViewUtils looks for to update or remove it.
 */
class PercentProgressLayout(context: Context) : FrameLayout(context) {
    private val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
    private val percentText = TextView(context).apply {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
    }

    init {
        tag = 111234
        setBackgroundColor(0x99000000.toInt())
        isClickable = true
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(64, 0, 64, 0)
            addView(bar, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            addView(percentText)
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setProgress(current: Long, total: Long) {
        val percent = if (total > 0) (current * 100 / total).toInt().coerceIn(0, 100) else 0
        bar.progress = percent
        percentText.text = "$percent%"
    }
}
