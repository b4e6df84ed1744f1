/*
 * Sets a bundled font asset on a text view at construction when the device's default locale uses
 * one of a fixed set of languages; otherwise, or if loading fails, the typeface from the
 * superclass stays.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale

class LorralorTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Three-letter ISO 639-2 codes as returned by Locale.isO3Language, e.g. "kor" for a Korean
         * locale.
         */
        private val supportedLanguages = setOf("kor", "eng", "jpn")
    }

    init {
        applyCustomFont(context)
    }

    private fun applyCustomFont(context: Context) {
        val currentLocale = Locale.getDefault()
        val language = currentLocale.isO3Language

        if (language in supportedLanguages) {
            try {
                val typeface =
                    Typeface.createFromAsset(context.resources.assets, "fonts/NotoSansKR-Regular-Hestia.otf")
                // Runs after the superclass constructor, so it replaces any typeface set from XML
                // attributes.
                setTypeface(typeface)
            } catch (e: Exception) {
                // Keeps the default typeface if the font asset cannot be loaded.
            }
        }
    }

}
