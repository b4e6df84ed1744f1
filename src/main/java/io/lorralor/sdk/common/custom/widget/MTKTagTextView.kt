/*
 * Draws a text view as a tag: a filled rounded rectangle whose color and corner radius come from
 * XML attributes, with fixed padding; without attributes it keeps the default look.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import io.lorralor.sharedmodule.R

class MTKTagTextView(context: Context, attrs: AttributeSet?): AppCompatTextView(context, attrs) {

    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MTKTagTextView, 0, 0)

            val textColor = typedArray.getColor(R.styleable.MTKTagTextView_tagColor, context.getColor(R.color.tag_default))
            // The corner attribute is read as a resource ID, not a dimension value, and its
            // resolved size is then passed through applyDimension as dip units.
            val cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                resources.getDimension(typedArray.getResourceId(R.styleable.MTKTagTextView_tagCornerRadius, R.dimen.tag_corner_radius)), resources.displayMetrics)
            typedArray.recycle()

            // setPadding takes raw pixels, so this padding does not scale with screen density.
            setPadding(20, 6, 20, 6)
            applyTagStyle(textColor, cornerRadius)
        }
    }

    private fun applyTagStyle(backgroundColor: Int?, cornerRadius: Float?) {
        val shape = GradientDrawable()
        shape.shape = GradientDrawable.RECTANGLE
        shape.cornerRadius = cornerRadius ?: 0f
        shape.setColor(backgroundColor ?: Color.RED)
        this.background = shape
    }
}
