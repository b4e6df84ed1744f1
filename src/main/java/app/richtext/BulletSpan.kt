package app.richtext

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan

/**
 * Draws [text] (a bullet or a number) as a [LeadingMarginSpan] before a list item.
 *
 * Use with [Html.TagHandler] to simulate list behavior in [TextView].
 */
internal class BulletSpan(
    private val margin: Int,
    private val level: Int,
    private val text: String,
) : LeadingMarginSpan {
    /**
     * The same margin for first and wrapped lines keeps continuation lines aligned with the item
     * text.
     */
    override fun getLeadingMargin(first: Boolean) = margin

    override fun drawLeadingMargin(
        c: Canvas,
        p: Paint,
        x: Int,
        dir: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        textLine: CharSequence,
        textStart: Int,
        textEnd: Int,
        first: Boolean,
        layout: Layout,
    ) {
        // The span covers every line of the item, so the marker is drawn only on the line where
        // the span begins.
        if ((textLine as Spanned).getSpanStart(this) == textStart) {
            c.drawText(text, x.toFloat(), baseline.toFloat(), p)
        }
    }
}
