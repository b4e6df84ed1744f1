/*
 * A form field with two modes: a plain text input in firstInputLayout and a suggestion dropdown in
 * secondInputLayout. setSuggestions switches to the dropdown by visibility. Most setters branch on
 * that visibility, so setSuggestions must be called first for them to target the dropdown. text,
 * textField, input type, max length, the IME callback and the focus listener always use the plain
 * input. The class is itself the TextWatcher that setOnTextChangedCallBack attaches.
 * textChangedCallback is fired from text changes, IME done, the clear icon and failed validation.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.binding.DropdownFormBinding
import com.google.android.material.textfield.TextInputLayout.END_ICON_CLEAR_TEXT
import com.google.android.material.textfield.TextInputLayout.END_ICON_PASSWORD_TOGGLE
import io.lorralor.sharedmodule.R

class MTKBoxedTextField(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), TextWatcher {

    companion object {

        /**
         * Used by setMaxLength to drop any earlier length cap before adding the new one.
         */
        private fun isLengthFilter(filter: InputFilter) = filter is InputFilter.LengthFilter

        private fun notifyFocusChange(callback: (View, Boolean) -> Unit, _v: View, hasFocus: Boolean) = callback(_v, hasFocus)

        private fun onFocusLost(self: MTKBoxedTextField, _v: View, hasFocus: Boolean) {
            // Validation runs only when the dropdown loses focus, and the clear icon is removed at
            // that moment.
            if (hasFocus.not()) {
                self.validateInput()
                self.binding.dropdown.setCompoundDrawables(null, null, null, null)
            }
        }

        private fun onEditorAction(self: MTKBoxedTextField, _v: TextView, actionId: Int, _e: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                self.textChangedCallback?.invoke(_v.text.toString())
            }
            // Always returns true, consuming every editor action, not only DONE.
            return true
        }

        private fun onTouchClear(self: MTKBoxedTextField, _v: View, event: MotionEvent): Boolean {
            // Index 2 of compoundDrawables is the right drawable, which onTextChanged sets only
            // while the dropdown has text.
            val drawableRight = self.binding.dropdown.compoundDrawables[2]
            if (event.action == MotionEvent.ACTION_UP) {
                // A release counts as a clear only when its X, relative to the field, lies within
                // the icon's width of the field's right edge.
                if (drawableRight != null && event.x >= (self.binding.dropdown.width - drawableRight.bounds.width())) {
                    // Example: a 600 px wide field with a 48 px wide icon clears on a release at x
                    // 552 or more.
                    self.binding.dropdown.setText("")
                    self.textChangedCallback?.invoke("")
                    return true
                }
            }
            // Returning false for other touches lets the dropdown handle them as usual.
            return false
        }

        private fun onImeDone(callback: (String) -> Unit, v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                callback(v.text.toString())
            }
            return true
        }

        private fun onEditorDone(self: MTKBoxedTextField, _v: TextView, actionId: Int, _e: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                self.validateInput()
            }
            // Returning false leaves the action unconsumed, so the dropdown's default handling
            // still runs after validation.
            return false
        }
    }

    /**
     * validateInput accepts only exact, case-sensitive matches from this list; "seoul" is rejected
     * when the list holds "Seoul".
     */
    private var suggestions: List<String> = emptyList()
    val textField: MTKTextInputEditText get() = binding.textInput
    val autoCompleteTextField: AutoCompleteTextView get() = binding.dropdown
    val text: String get() = binding.textInput.text.toString()
    private var textChangedCallback: ((String) -> Unit)? = null
    val binding: DropdownFormBinding = DropdownFormBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Each call adds one more watcher to the plain input; none is ever removed.
     */
    fun addTextChangeCallbacks(
        beforeChanged: ((CharSequence?, Int, Int, Int) -> Unit)?,
        onChanged: ((CharSequence?, Int, Int, Int) -> Unit)?,
        afterChanged: ((Editable?) -> Unit)?
    ) {
        binding.textInput.addTextChangedListener(CallbackTextWatcher(beforeChanged, onChanged, afterChanged))
    }

    /**
     * Targets whichever layout is visible, so after setSuggestions it affects the dropdown instead
     * of the plain input.
     */
    fun setSingleLineMode() {
        binding.apply {
            when (secondInputLayout.visibility) {
                View.VISIBLE -> secondInputLayout.editText?.isSingleLine = true
                else -> {
                    firstInputLayout.editText?.isSingleLine = true
                }
            }
        }
    }

    fun setSuggestions(suggestions: List<String>, editable: Boolean) {
        this.suggestions = suggestions
        // Hiding the first layout and showing the second switches every visibility-based method to
        // the dropdown.
        binding.firstInputLayout.visibility = View.GONE
        binding.secondInputLayout.visibility = View.VISIBLE
        val adapter = ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, suggestions)
        binding.dropdown.setAdapter(adapter)
        binding.dropdown.imeOptions = EditorInfo.IME_ACTION_DONE

        binding.dropdown.setOnEditorActionListener { v, actionId, event ->
            onEditorAction(this, v, actionId, event)
        }
        // A threshold of 1 shows suggestions after the first typed character.
        binding.dropdown.threshold = 1
        // attachListeners replaces the editor listener set above, so for editable dropdowns DONE
        // validates instead of passing the text to textChangedCallback.
        if (editable) attachListeners()
        // The touch listener is set on every call, so the clear icon responds whether or not the
        // dropdown is editable.
        binding.dropdown.setOnTouchListener { view, e -> onTouchClear(this, view, e) }
    }

    fun enableFocusInTouch() {
        when (binding.secondInputLayout.visibility) {
            View.VISIBLE -> binding.secondInputLayout.editText?.isFocusableInTouchMode = true
            else -> {
                binding.firstInputLayout.editText?.isFocusableInTouchMode = true
            }
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (binding.secondInputLayout.visibility == VISIBLE) {
            val clearIcon = resources.getDrawable(R.drawable.ic_clear, null)

            // Empty text drops the icon, so there is nothing to tap when the field is already
            // clear.
            if (s.isNullOrEmpty()) {
                binding.dropdown.setCompoundDrawables(null, null, null, null)
            } else {
                // setCompoundDrawables uses the drawable's existing bounds, so they are set from
                // its intrinsic size; onTouchClear reads that width for its hit area.
                clearIcon.setBounds(0, 0, clearIcon.intrinsicWidth, clearIcon.intrinsicHeight)
                binding.dropdown.setCompoundDrawables(null, null, clearIcon, null)
            }
        }
    }

    override fun afterTextChanged(_s: Editable?) {
        // Reports the full text after each change to whichever field setOnTextChangedCallBack
        // attached this watcher to.
        textChangedCallback?.invoke(_s.toString())
    }


    override fun beforeTextChanged(s: CharSequence?, start: Int,
            count: Int, after: Int) {
    }

    /**
     * Only the plain input gets this listener; the dropdown's focus handling is set by
     * attachListeners.
     */
    fun setFocusChangeListener(callback: (View, Boolean) -> Unit) {
        binding.textInput.setOnFocusChangeListener { _v, hasFocus ->
            notifyFocusChange(callback, _v, hasFocus)
        }
    }

    fun setHintText(hint: String) {
        when (binding.secondInputLayout.visibility) {
            View.VISIBLE -> binding.secondInputLayout.hint = hint
            else -> {
                binding.firstInputLayout.hint = hint
            }
        }
    }

    fun setImeDoneActionCallBack(callback: (String) -> Unit) {
        // Forcing one line and a plain text input type overwrites an earlier setInputType or
        // password type, so setPasswordToggle(true) must come after this call to keep the password
        // variation.
        binding.textInput.maxLines = 1
        this.setInputType(InputType.TYPE_CLASS_TEXT)
        binding.textInput.imeOptions = EditorInfo.IME_ACTION_DONE
        binding.textInput.setOnEditorActionListener { v, actionId, event ->
            onImeDone(callback, v, actionId, event)
        }
    }

    fun setInputType(inputType: Int) {
        binding.textInput.inputType = inputType
    }

    fun setMaxLength(maxLength: Int) {
        val currentFilters = binding.textInput.filters
        // Example: filters [AllCaps, LengthFilter(10)] with setMaxLength(20) become [AllCaps,
        // LengthFilter(20)]; other filters are kept in order.
        val filters = currentFilters.toMutableList().apply {
            removeAll { isLengthFilter(it) }
            add(InputFilter.LengthFilter(maxLength))
        }
        binding.textInput.filters = filters.toTypedArray()
    }

    fun setOnTextChangedCallBack(callback: (String) -> Unit) {
        // Must follow setSuggestions to watch the dropdown; each call attaches this watcher again,
        // so two calls deliver each change to the callback twice.
        when (binding.secondInputLayout.visibility) {
            View.VISIBLE -> binding.dropdown.addTextChangedListener(this)
            else -> {
                binding.textInput.addTextChangedListener(this)
            }
        }
        // The callback is replaced, not added, so only the latest one receives changes.
        textChangedCallback = callback

    }

    fun setPasswordToggle(toggle: Boolean) {
        // Affects only the plain input's layout; false sets the clear-text icon and leaves the
        // input type unchanged.
        if (toggle) {
            binding.firstInputLayout.endIconMode = END_ICON_PASSWORD_TOGGLE
            this.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        } else {
            binding.firstInputLayout.endIconMode = END_ICON_CLEAR_TEXT
        }
    }

    fun setPrevAnswerText(prevAnswer: String) {
        when (binding.secondInputLayout.visibility) {
            // setText notifies attached watchers, so if setOnTextChangedCallBack ran earlier the
            // prefilled answer reaches the callback.
            View.VISIBLE -> binding.dropdown.setText(prevAnswer)
            else -> {
                binding.textInput.setText(prevAnswer)
            }
        }
    }

    private fun attachListeners() {
        binding.dropdown.apply {
            onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                onFocusLost(this@MTKBoxedTextField, v, hasFocus)
            }

            setOnEditorActionListener { v, actionId, event ->
                onEditorDone(this@MTKBoxedTextField, v, actionId, event)
            }
        }
    }

    /**
     * Blank input just clears any error; text outside suggestions is wiped, flagged with an error
     * and reported as an empty string.
     */
    private fun validateInput() {
        val input = binding.dropdown.text.toString()
        if (input.isBlank()) {
            binding.dropdown.error = null
        } else {
            if (suggestions.contains(input).not()) {
                binding.dropdown.setText("")
                binding.dropdown.error = context.getString(R.string.error_not_in_suggestions)
                textChangedCallback?.invoke("")
            }
        }
    }
}
