package app.richtext

import android.widget.TextView
import androidx.core.text.HtmlCompat

/** The forum's HTML bodies (posts, comments, edited text) as styled text. */
object RichTextHelper {

    fun parse(html: String): CharSequence =
        HtmlCompat.fromHtml(ListTagHandler.convertBlockTags(html).orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY, null, ListTagHandler()).trimEnd()

    /** A null body clears the view. */
    fun bind(view: TextView, html: String?) {
        view.text = html?.let { parse(it) } ?: ""
    }
}
