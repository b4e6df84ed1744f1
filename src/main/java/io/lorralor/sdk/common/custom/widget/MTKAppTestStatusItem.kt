/*
 * A LinearLayout row that inflates a title and detail layout into itself. title, detail and
 * detailColor read and write the bound views directly, with no stored copies. XML attributes give
 * their start values; otherwise they are "Completed", "10 minutes" and the status_item_detail
 * color.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.ui.binding.AppTestStatusBinding
import io.lorralor.sharedmodule.R

class MTKAppTestStatusItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    var title: String
        get() = binding.title.text.toString()
        set(value) { binding.title.text = value }

    var detail: String
        get() = binding.detail.text.toString()
        set(value) { binding.detail.text = value }

    var detailColor: Int
        get() = binding.detail.currentTextColor
        set(value) { binding.detail.setTextColor(value) }

    private val binding : AppTestStatusBinding = AppTestStatusBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * binding is declared above this block, so it is set before the setters here use it; moving it
     * below would make them read an uninitialized property.
     */
    init {

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MTKAppTestStatusItem)
        try {
            this.title = typedArray.getString(R.styleable.MTKAppTestStatusItem_title) ?: "Completed"
            this.detail = typedArray.getString(R.styleable.MTKAppTestStatusItem_detail) ?: "10 minutes"
            this.detailColor = typedArray.getColor(R.styleable.MTKAppTestStatusItem_detailColor, ContextCompat.getColor(context, R.color.status_item_detail))
        } finally {
            // Recycling in finally returns the typed array even if reading an attribute throws.
            typedArray.recycle()
        }
    }
}
