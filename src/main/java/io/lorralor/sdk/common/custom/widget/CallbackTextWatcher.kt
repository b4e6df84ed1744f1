/*
 * Adapts TextWatcher's three callbacks to optional lambdas, forwarding each call's arguments
 * unchanged, and a null lambda makes that callback a no-op.
 * MTKBoxedTextField.addTextChangeCallbacks uses it to attach caller lambdas to its text input.
 */
package io.lorralor.sdk.common.custom.widget

import android.text.Editable
import android.text.TextWatcher

class CallbackTextWatcher(
    private val beforeChanged: ((CharSequence?, Int, Int, Int) -> Unit)?,
    private val onChanged: ((CharSequence?, Int, Int, Int) -> Unit)?,
    private val afterChanged: ((Editable?) -> Unit)?,
) : TextWatcher{
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        beforeChanged?.invoke(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onChanged?.invoke(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable?) {
        afterChanged?.invoke(s)
    }
}
