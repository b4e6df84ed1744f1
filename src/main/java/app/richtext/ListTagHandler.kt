package app.richtext

import android.text.Editable
import android.text.Html
import android.text.Spannable
import org.xml.sax.XMLReader
import java.util.Stack

/**
 * ListTagHandler
 *
 * A [Html.TagHandler] implementation that processes the `<unordered>`, `<ordered>` and `<list>` tags
 * produced by [convertBlockTags] from `<ul>`, `<ol>` and `<li>`, rendering styled list items within an
 * Android [android.text.Editable].
 *
 * ### Features:
 * - Supports both ordered (`<ol>`) and unordered (`<ul>`) lists.
 * - Draws the marker in a leading margin via [BulletSpan].
 * - Inserts markers (`•` or `1.`, `2.`, etc.) before each `<li>` element.
 * - Converts `<p>` to `<div>` and `<ul>`, `<ol>`, `<li>` to `<unordered>`, `<ordered>`, `<list>`.
 *
 * ### Usage:
 * Use [convertBlockTags] to transform HTML strings before passing them into `Html.fromHtml`:
 *
 * ```kotlin
 * val htmlWithLists = ListTagHandler.convertBlockTags(rawHtml)
 * val spanned = Html.fromHtml(htmlWithLists, Html.FROM_HTML_MODE_LEGACY, null, ListTagHandler())
 * textView.text = spanned
 * ```
 */
class ListTagHandler : Html.TagHandler {


    /** Stack to track nested list types and their state. */
    private val listStack = Stack<ListMarker>()

    /** Interface for common list rendering behavior. */
    private interface ListMarker {

        /**
         * Insert list marker at beginning of a list item.
         *
         * @param out The editable text being modified.
         */
        fun openItem(out: Editable)

        /**
         * Adds marker and BulletSpan to complete a list item.
         *
         * @param out The editable text being modified.
         * @param indentLevel The indentation level for margin rendering.
         */
        fun renderItem(out: Editable, indentLevel: Int)
    }

    /**
     * Handles an unordered list using bullet markers.
     */
    private class BulletList : ListMarker {

        /**
         * Leaves a zero-width marker at the current end. renderItem later stretches it over the
         * item's text.
         */
        override fun openItem(out: Editable) {
            appendNewlineIfNeeded(out)
            insertSpanAtEnd(out, BulletMarkerSpan())
        }

        override fun renderItem(out: Editable, indentLevel: Int) {
            appendNewlineIfNeeded(out)
            // Takes the pending marker left by openItem. If none is found, the item stays
            // unstyled.
            val span = out.getSpans(0, out.length, BulletMarkerSpan::class.java).lastOrNull()
            span?.let {
                // 80 is the leading margin in pixels reserved for the bullet.
                moveSpan(out, it, BulletSpan(80, indentLevel, "•"))
            }
        }
    }

    /**
     * Handles an ordered list using numeric markers.
     */
    private class OrderedList : ListMarker {
        /**
         * Each ordered list has its own counter, so every list, nested ones included, starts at 1.
         */
        private var counter = 1

        override fun openItem(out: Editable) {
            appendNewlineIfNeeded(out)
            insertSpanAtEnd(out, OrderedMarkerSpan(counter))
            // Incremented after the marker captures it, so the first item gets 1, the second 2,
            // and so on.
            counter++
        }

        override fun renderItem(out: Editable, indentLevel: Int) {
            appendNewlineIfNeeded(out)
            val span = out.getSpans(0, out.length, OrderedMarkerSpan::class.java).lastOrNull()
            span?.let {
                // Uses the number captured when the item opened. For example, the third item draws
                // "3.".
                moveSpan(out, it, BulletSpan(80, indentLevel, "${it.number()}."))
            }
        }
    }

    /**
     * Handles opening/closing of list tags.
     *
     * @param opening True if tag is opening (e.g., `<unordered>`), false if closing (e.g., `</unordered>`).
     * @param tag The tag name (e.g., "unordered", "ordered", "list").
     * @param output The [Editable] to modify.
     * @param xmlReader The XML reader (unused but required).
     */
    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        // Html.fromHtml passes a tag here only when it does not handle it itself. That is why ul,
        // ol and li are first renamed by convertBlockTags. Other tags are ignored. An unbalanced
        // closing tag is skipped rather than popping an empty stack.
        when (tag) {
            "unordered" ->
                if (opening) listStack.push(BulletList())
                else if (listStack.isNotEmpty()) listStack.pop()

            "ordered" ->
                if (opening) listStack.push(OrderedList())
                else if (listStack.isNotEmpty()) listStack.pop()

            "list" ->
                if (opening) {
                    // A list item outside any list gets no marker.
                    if (listStack.isNotEmpty()) listStack.peek().openItem(output)
                } else {
                    // The indent level is the nesting depth minus one: 0 for a top-level list, 1
                    // for a list nested in another.
                    if (listStack.isNotEmpty()) listStack.peek().renderItem(output, listStack.size - 1)
                }
        }
    }

    companion object {

        /** Inserts a newline if needed before adding a new span. */
        private fun appendNewlineIfNeeded(out: Editable) {
            // Puts each item on its own line. Nothing is added to empty output, so the first item
            // does not start with a blank line.
            if (out.isNotEmpty() && out.last() != '\n') {
                out.append("\n")
            }
        }

        /**
         * Replaces marker span with final styled list item span.
         */
        private fun moveSpan(out: Spannable, markerSpan: MarkerSpan, bulletSpan: Any) {
            // Read before removal, because a removed span no longer reports a start.
            val start = out.getSpanStart(markerSpan)
            out.removeSpan(markerSpan)
            val end = out.length
            // An item with no text is left unstyled. A zero-length EXCLUSIVE_EXCLUSIVE span would
            // be rejected.
            if (start != end) {
                out.setSpan(bulletSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        /** Inserts a marker span at the end of [out] to anchor future styling. */
        private fun insertSpanAtEnd(out: Spannable, span: MarkerSpan) {
            val end = out.length
            // With MARK_MARK, text appended at the marker goes after it, so the marker stays at
            // the item's start.
            out.setSpan(span, end, end, Spannable.SPAN_MARK_MARK)
        }

        /**
         * Rewrites `<p>` tags to `<div>` and `<ul>`, `<ol>`, `<li>` tags to `<unordered>`, `<ordered>`
         * and `<list>` so that they are passed to [ListTagHandler].
         *
         * @param html The original HTML string to transform.
         * @return A modified HTML string with custom-tagged lists.
         */
        fun convertBlockTags(html: String?): String? = html
            ?.replace("(?i)<p[^>]*>".toRegex(), "<div>")
            ?.replace("(?i)</p>".toRegex(), "</div>")
            ?.replace("(?i)<ul[^>]*>".toRegex(), "<unordered>")
            ?.replace("(?i)</ul>".toRegex(), "</unordered>")
            ?.replace("(?i)<ol[^>]*>".toRegex(), "<ordered>")
            ?.replace("(?i)</ol>".toRegex(), "</ordered>")
            ?.replace("(?i)<li[^>]*>".toRegex(), "<list>")
            ?.replace("(?i)</li>".toRegex(), "</list>")
    }
}

/** A zero-width anchor left where a list item opens; renderItem swaps it for a [BulletSpan]. */
private interface MarkerSpan

private class BulletMarkerSpan : MarkerSpan

/** Keeps the number an ordered item got when it opened. */
private class OrderedMarkerSpan(private val number: Int) : MarkerSpan {
    fun number() = number
}
