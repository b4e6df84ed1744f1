package session

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/** View helpers of the grid screen. */
object ThinkerSession {
    /** Clips [view] to a rectangle with corners of [radius] px. */
    fun applyCornerRadius(view: View, radius: Int) {
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, outline: Outline) =
                outline.setRoundRect(0, 0, v.width, v.height, radius.toFloat())
        }
        view.clipToOutline = true
    }
}
