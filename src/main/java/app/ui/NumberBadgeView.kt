package app.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView

/** A round badge with a short label (column number or row letter) in the given colour. */
class NumberBadgeView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    fun showNumber(sizePx: Int, @ColorInt color: Int, text: String) {
        gravity = Gravity.CENTER
        minWidth = sizePx
        minHeight = sizePx
        setTextColor(color)
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setStroke(2, color)
        }
        this.text = text
    }
}
