/*
 * Linear layout with a drawn rounded background, an optional ripple and an optional built-in
 * loading spinner. init fills the public fields from styleable attributes, then applyBorder builds
 * a GradientDrawable from them and, when loading is enabled, adds a centered progress bar.
 * applyBackgroundColor and applyBorderColor each update one field and rebuild everything through
 * applyBorder. showLoading and hideLoading swap every child for the spinner and back, posting the
 * work to the main looper.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sharedmodule.SharedColor
import io.lorralor.sharedmodule.SharedDimen
import io.lorralor.sharedmodule.SharedStyleable

open class MTKRoundCornerLayout(context: Context, attrs: AttributeSet?)
    : LinearLayout(context, attrs) {

    var progressBar: ProgressBar? = null

    var hasRipple = false
    var hasLoading = false
    var onlyTopRound = false

    var backgroundColor: Int? = null
    var borderWidth = 0f
    var borderColor: Int? = null
    var cornerR = 0f

    /**
     * Without attrs this block does not run, so no background is drawn until applyBackgroundColor
     * or applyBorderColor is called.
     */
    init {
        attrs?.let {
            val ta = context.obtainStyledAttributes(attrs, SharedStyleable.RoundCornerLayout , 0, 0)

            hasRipple = ta.getBoolean(SharedStyleable.RoundCornerLayout_hasRipple, false)
            hasLoading = ta.getBoolean(SharedStyleable.RoundCornerLayout_hasLoading, false)
            onlyTopRound = ta.getBoolean(SharedStyleable.RoundCornerLayout_onlyTopRound, false)
            backgroundColor = ta.getColor(SharedStyleable.RoundCornerLayout_backgroundColor, context.getColor(
                SharedColor.BACKGROUND))
            // The width is read as a plain float and truncated by setStroke; for example, 1.5
            // gives a 1 px stroke.
            borderWidth = ta.getFloat(SharedStyleable.RoundCornerLayout_borderWidth, 0F)
            borderColor = ta.getColor(SharedStyleable.RoundCornerLayout_borderColor, context.getColor(
                SharedColor.BORDER))
            cornerR = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, resources.getDimension(
                    ta.getResourceId(SharedStyleable.RoundCornerLayout_cornerRadius, SharedDimen.CORNER_RADIUS_DEFAULT)
                ), this.resources.displayMetrics)

            ta.recycle()

            // borderColor was just assigned from getColor, so the non-null assertion holds here.
            applyBorder(borderColor!!, borderWidth)
        }
    }

    private fun applyBorder(color: Int, width: Float) {
        val rippleColor = ColorStateList.valueOf(context.getColor(SharedColor.RIPPLE))
        val gd  = GradientDrawable()
        gd.setStroke(width.toInt(), color)
        backgroundColor?.let {
            gd.setColor(it)
        }
        // cornerRadii holds x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the top two corners are rounded.
        if (onlyTopRound) gd.cornerRadii = floatArrayOf(cornerR, cornerR, cornerR, cornerR,
            0F, 0F, 0F, 0F)
        else gd.cornerRadius = cornerR

        if (hasRipple) {
            // With a null mask, the ripple is clipped to the shape of gd, so it follows the
            // rounded corners.
            val drawable = RippleDrawable(rippleColor, gd, null)
            background = drawable
            isHapticFeedbackEnabled = true
        } else {
            background = gd
        }

        if (hasLoading) {
            // Drop the indicator from an earlier call so only one stays in the layout
            progressBar?.let { removeView(it) }
            progressBar = ProgressBar(context)
            val width = ViewUtils.dpToPx(context, 24F).toInt()
            val params = LayoutParams(width, width)
            params.gravity = Gravity.CENTER

            // A spinner on the default background gets the primary color, and any other background
            // color gets the secondary color.
            if (backgroundColor == null || backgroundColor != context.getColor(SharedColor.BACKGROUND)) {
                progressBar?.indeterminateTintList = ColorStateList.valueOf(
                    context.getColor(SharedColor.SECONDARY)
                )
            } else {
                progressBar?.indeterminateTintList = ColorStateList.valueOf(
                    context.getColor(SharedColor.PRIMARY)
                )
            }

            progressBar?.layoutParams = params
            progressBar?.visibility = GONE

            // The spinner is added as the last child, 24 dp square and centered, and starts
            // hidden.
            addView(progressBar)
        }
    }

    fun applyBackgroundColor(color: Int) {
        backgroundColor = color
        applyBorder(borderColor ?: context.getColor(SharedColor.BORDER), borderWidth)
    }

    fun applyBorderColor(color: Int) {
        borderColor = color
        applyBorder(color, borderWidth)
    }

    fun hideLoading() {
        if (!hasLoading) return
        // The check runs at call time, before the post; if the spinner is already GONE, the call
        // does nothing.
        if (progressBar == null || progressBar?.visibility != GONE) {
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post {
                // This loop also shows the spinner, so the spinner must be set GONE after it.
                // Children that were hidden before showLoading come back visible as well.
                for (i in 0 until childCount) {
                    val v = getChildAt(i)
                    v.visibility = VISIBLE
                }
                isEnabled = true
                progressBar?.visibility = GONE
            }
        }
    }

    fun showLoading() {
        if (!hasLoading) return
        if (progressBar == null || progressBar?.visibility != VISIBLE) {
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post {
                for (i in 0 until childCount) {
                    val v = getChildAt(i)
                    v.visibility = GONE
                }
                // The layout stays disabled during loading. progressBar is made VISIBLE only after
                // the loop, because the loop hid every child, the spinner included.
                isEnabled = false
                progressBar?.visibility = VISIBLE
            }
        }
    }
}
