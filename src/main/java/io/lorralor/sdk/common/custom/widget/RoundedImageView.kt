/*
 * Rounds an image view's corners twice over: an outline provider with clipToOutline clips the view
 * to a rounded rectangle, and onDraw clips the canvas to the same shape before the image is drawn.
 * Both read cornerRadius, which is set from the cornerRadius XML attribute.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import io.lorralor.sharedmodule.R

class RoundedImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    var cornerRadius = 0f
        set(value) {
            // Skipping equal values means the init assignment of a 0 radius does not rebuild the
            // outline a second time.
            if (field == value) {
                return
            }

            field = value
            setupOutline()
        }

    private val path = Path()
    private val rect = RectF()

    init {
        setupOutline()
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, 0 , 0)
        cornerRadius = typedArray.getDimension(R.styleable.RoundedImageView_cornerRadius, 0f)
        typedArray.recycle()
    }

    private fun setupOutline() {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                // Uses the view's current size, e.g. a 200 by 100 px view with radius 16 gets a
                // 200×100 outline with 16 px corners.
                outline?.setRoundRect(0, 0, view!!.width, view.height, cornerRadius)
            }
        }
        clipToOutline = true
    }

    override fun onDraw(canvas: Canvas) {
        // Clear previous path
        path.reset()

        // Set rect to the dimensions of the view
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)

        canvas.clipPath(path)
        super.onDraw(canvas)
    }
}
