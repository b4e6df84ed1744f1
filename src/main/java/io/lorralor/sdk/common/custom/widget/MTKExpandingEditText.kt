/*
 * Wraps an inflated edit text area that reports typed text to an answer callback. The view is its
 * own TextWatcher: bind attaches it, stores the callback, fills in the initial rich text and a
 * hint, and makes taps on the focus area focus the field. afterTextChanged passes text on only
 * while the field has focus. As a result, text set from code, such as the initial text in bind, is
 * not reported unless the field is focused at that moment.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import binding.ExpandingEditTextBinding
import app.cloud.AnswerCallback
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sharedmodule.SharedString
import app.richtext.RichTextHelper

class MTKExpandingEditText(context: Context, attrs: AttributeSet?)
    : ConstraintLayout(context, attrs), TextWatcher {

    val binding: ExpandingEditTextBinding = ExpandingEditTextBinding.inflate(
        LayoutInflater.from(context), this, true
    )
    var callBack: AnswerCallback? = null

    companion object {
        enum class InputType {
            email,
            number,
            decimal,
            general
        }

        private var defaultInputType = InputType.general
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(editable: Editable?) {
        if (binding.editText.hasFocus()) callBack?.invoke(editable.toString())
    }

    /**
     * Takes android.text.InputType flag values as an Int, not the nested enum.
     */
    fun setInputType(inputType: Int) {
        binding.editText.inputType = inputType
    }

    fun clearText() {
        binding.editText.setText("")
    }

    fun bind(
        initialText: String?,
        hintText: String?,
        answerCallback: AnswerCallback?,
    ) {
        // Removing the watcher before adding it keeps a repeated bind from registering it twice,
        // which would report each edit twice.
        binding.editText.removeTextChangedListener(this)
        binding.editText.addTextChangedListener(this)

        binding.editText.isFocusableInTouchMode = true
        callBack = answerCallback

        initialText?.let {
            val richText = RichTextHelper.parse(it)
            binding.editText.setText(richText)
        }

        // A null hint falls back to the shared default hint string.
        hintText?.let {
            binding.editText.hint = hintText
        } ?: run {
            binding.editText.hint = context.resources.getString(SharedString.HINT)
        }

        binding.focusArea.setOnClickListener {
            ViewUtils.hapticFeedback(it)
            binding.editText.requestFocus()
        }
    }

    fun getEditText(): EditText {
        return binding.editText
    }

    fun getText(): String {
        return binding.editText.text.toString()
    }
}
