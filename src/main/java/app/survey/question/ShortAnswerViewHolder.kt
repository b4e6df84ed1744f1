/*
 * Shows a short-answer survey question either as a column of single-line boxed fields or as one
 * expanding editor, and writes every edit back into the question and the data manager. bindEditor
 * first runs the base class's bind, loadMedia and bindTitle, hides both input areas, then shows
 * only one, chosen by the open-end rule's short-form flag. In short-form mode the answers list
 * keeps one slot per field, matched by the field's tag, and updateAnswerAt saves the whole list on
 * each change. In single mode commitAnswer saves the trimmed text as a one-item list. Both paths
 * resolve or reset the question in SurveyDataManager, then call the caller's callback.
 */
package app.survey.question

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import app.cloud.SurveyDataManager
import app.keyboard.KeyboardVisibility
import app.ui.binding.ItemShortAnswerBinding
import io.lorralor.sdk.common.custom.widget.MTKBoxedTextField
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sharedmodule.R
import model.KmmQuestion
import model.KmmSurveyQuestion

// 주관식 중 단답형을 위한 뷰
class ShortAnswerViewHolder(
    private val binding: ItemShortAnswerBinding
) : SurveyQuestionViewHolder(binding.root) {

    /**
     * One slot per short-form field, rebuilt on each short-form bind so its size equals maxCount
     * and slot i belongs to the field tagged i.
     */
    private val answers: MutableList<String> = mutableListOf()

    fun bindEditor(context: Context, question: KmmSurveyQuestion?, callback: (KmmSurveyQuestion) -> Unit) {
        // A null question returns before anything is changed, so the view keeps whatever an
        // earlier bind left on it.
        if (question == null) return

        bind(question)
        loadMedia()
        bindTitle(context, question)
        binding.expandingEditText.contentDescription = question.question?.text

        // Both input areas are hidden first so a recycled holder ends up showing only the one
        // chosen below.
        binding.expandingEditText.visibility = View.GONE
        binding.shortFormContainer.visibility = View.GONE

        val baseQuestion = question.question
        val shortFormRule = baseQuestion?.openEndRule
        if (shortFormRule?.isShortForm == true) {
            binding.shortFormContainer.visibility = View.VISIBLE
            ViewUtils.run { binding.shortFormContainer.addDividers(true, 0) }
            // Fields from an earlier bind are removed before new ones are added, so fields are not
            // duplicated.
            binding.shortFormContainer.removeAllViews()

            // Missing counts default to 1; minCount only decides which fields get the required
            // hint.
            val minCount = shortFormRule.minShortFormCount ?: 1
            val maxCount = shortFormRule.maxShortFormCount ?: 1

            answers.clear()
            // Slots are filled with "" first so every index up to maxCount - 1 exists before saved
            // answers are copied in.
            repeat(maxCount) { index -> answers.add("") }

            question.answers
                ?.takeIf { it.isNotEmpty() }
                ?.forEachIndexed { index, value ->
                    if (index < maxCount) {
                        // Saved answers past maxCount are dropped: with maxCount 3, saved
                        // ["a","b","c","d"] gives ["a","b","c"] and saved ["a"] gives ["a","",""].
                        answers.removeAt(index)
                        answers.add(index, value as String)
                    }
                }

            repeat(maxCount) { index ->
                val shortFormInputView = MTKBoxedTextField(context, null)
                // When autocomplete is set, suggestions come from the choice labels and textLimit
                // is not applied to the field; the second argument is the negation of allowOther.
                val autoComplete = shortFormRule.autoCompleteOpt
                if (autoComplete != null) {
                    shortFormInputView.setSuggestions(
                        baseQuestion?.getOpenEndChoiceLabels() ?: emptyList(),
                        !autoComplete.allowOther
                    )
                } else if (shortFormRule.textLimit > 0) {
                    shortFormInputView.setMaxLength(shortFormRule.textLimit)
                }
                // The tag links the field to its answers slot and to the next-field lookup in the
                // editor-action listener.
                shortFormInputView.tag = index
                shortFormInputView.contentDescription = "$index field"

                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // Margin values are passed straight to setMargins, which takes pixels.
                layoutParams.setMargins(36, 8, 52, 0)
                shortFormInputView.layoutParams = layoutParams

                // The first minCount fields get the required suffix: with min 1 and max 3, field 0
                // is marked required and fields 1 and 2 are not.
                if (index < minCount) {
                    shortFormInputView.setHintText(
                        context.resources.getString(R.string.survey_short_answer_hint) + " (" +
                                context.resources.getString(R.string.survey_required) + ")"
                    )
                } else {
                    shortFormInputView
                        .setHintText(context.resources.getString(R.string.survey_short_answer_hint))
                }

                attachFocusListener(shortFormInputView)

                binding.shortFormContainer.addView(shortFormInputView)
                shortFormInputView.setInputType(resolveInputType(baseQuestion))
                shortFormInputView.setSingleLineMode()
                // Restores the slot's value, an earlier answer or "".
                shortFormInputView.setPrevAnswerText(answers[index])
                shortFormInputView.enableFocusInTouch()
                shortFormInputView.setOnTextChangedCallBack { text ->
                    updateAnswerAt(shortFormInputView, question, callback, text)
                }

                // The last field gets a Done action and every other field gets Next.
                if (shortFormInputView.tag == maxCount - 1) {
                    shortFormInputView.textField.imeOptions = EditorInfo.IME_ACTION_DONE
                } else {
                    shortFormInputView.textField.imeOptions = EditorInfo.IME_ACTION_NEXT
                }

                shortFormInputView.textField.setOnEditorActionListener { _, actionId, _ ->
                    when (actionId) {
                        EditorInfo.IME_ACTION_DONE -> {
                            shortFormInputView.textField.clearFocus()
                            ViewUtils.hideKeyboardFromTextView(context, shortFormInputView.textField)
                        }
                        EditorInfo.IME_ACTION_NEXT -> {
                            shortFormInputView.textField.clearFocus()
                            // Focus moves to the child at tag + 1 only when that child exists;
                            // otherwise focus is just cleared.
                            if (binding.shortFormContainer.childCount > (shortFormInputView.tag as Int) + 1) {
                                (binding.shortFormContainer.getChildAt((shortFormInputView.tag as Int) + 1) as? MTKBoxedTextField)
                                    ?.textField
                                    ?.requestFocus()
                            }
                        }
                    }
                    // Returning true marks the action as handled by this listener.
                    true
                }
            }
            // Returning here keeps the expanding editor hidden in short-form mode.
            return
        }

        binding.expandingEditText.visibility = View.VISIBLE
        // Clears text left over from an earlier bind before the saved answer is applied.
        binding.expandingEditText.clearText()

        binding.expandingEditText.setInputType(resolveInputType(baseQuestion))

        // Any existing LengthFilter is removed, so repeated binds don't stack or keep limits.
        // Other filters are kept.
        val filters = binding.expandingEditText.getEditText().filters
        val newFilters = filters.toMutableList()
        newFilters.removeAll { it is InputFilter.LengthFilter }
        baseQuestion?.openEndRule?.textLimit?.takeIf { it > 0 }?.let { limit ->
            newFilters.add(InputFilter.LengthFilter(limit))
        }
        binding.expandingEditText.getEditText().filters = newFilters.toTypedArray()

        // The first saved answer, if it is a String, and the rule's placeholder go into the
        // editor, and each text change is sent to commitAnswer.
        binding.expandingEditText.bind(
            question.answers?.firstOrNull() as? String,
            question.question?.openEndRule?.userInputPlaceHolder
        ) { text ->
            commitAnswer(question, callback, text as String?)
        }

        attachFocusListener(binding.expandingEditText)
    }

    /**
     * 작성된 단답형 답변 데이터 매니저 적용
     * */
    private fun commitAnswer(question: KmmSurveyQuestion, onChanged: (KmmSurveyQuestion) -> Unit, value: String?) {
        // Null or whitespace-only text resets the question; "  abc " is saved as ["abc"].
        val trimmed = value?.trim()?.takeIf { v -> !v.isBlank() }
        if (trimmed != null) {
            question.answers = listOf(trimmed)
            SurveyDataManager.resolveQuestion(question)
        } else {
            question.answers = null
            SurveyDataManager.resetQuestion(question)
        }
        onChanged(question)
    }

    /**
     * Null text is ignored. Untouched fields stay as "" entries, so a saved list always has
     * maxCount entries. When every field is blank, the question is reset instead.
     */
    private fun updateAnswerAt(
        editText: MTKBoxedTextField,
        question: KmmSurveyQuestion,
        onChanged: (KmmSurveyQuestion) -> Unit,
        text: String?
    ) {
        // Unlike commitAnswer, the text is stored untrimmed in the slot at the field's tag.
        val value = text ?: return
        val tag = editText.tag as Int
        answers.removeAt(tag)
        answers.add(tag, value)
        if (answers.all { it.isBlank() }) {
            question.answers = null
            SurveyDataManager.resetQuestion(question)
        } else {
            // toList gives the question its own copy, so later slot edits do not change the saved
            // list.
            question.answers = answers.toList()
            SurveyDataManager.resolveQuestion(question)
        }
        onChanged(question)
    }

    private fun attachFocusListener(view: View) {
        // When the keyboard hides, the view drops focus if it still holds it.
        KeyboardVisibility.observe(this to view.tag) { hasFocus -> onFocusChanged(view, hasFocus) }
    }

    /**
     * Focus is only ever cleared here, never requested; a true value leaves the view as it is.
     */
    private fun onFocusChanged(view: View, hasFocus: Boolean) {
        if (!hasFocus && view.hasFocus()) {
            view.clearFocus()
        }
    }

    /**
     * Maps the rule's keyboardType string to an InputType; null or any other value gives plain
     * text.
     */
    private fun resolveInputType(question: KmmQuestion?): Int {
        return when (question?.openEndRule?.keyboardType) {
            "decimal" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            "number" -> InputType.TYPE_CLASS_NUMBER
            "email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            else -> InputType.TYPE_CLASS_TEXT
        }
    }

    companion object ShortAnswerFactory {
        fun create(parent: ViewGroup): ShortAnswerViewHolder {
            // attachToRoot is false because the RecyclerView adds the item view itself.
            val binding = ItemShortAnswerBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ShortAnswerViewHolder(binding)
        }
    }
}
