/*
 * Renders a single-answer scale question, building either a row of labels above a row of radio
 * buttons when the scale is 5, or a column of choice boxes when it is 7. Each bind rebuilds the
 * child views from the question's range labels, restores the stored answer and wires every control
 * to a companion handler. A selection replaces question.answers with that one label and clears the
 * other controls by position. It then calls SurveyDataManager.resolveQuestion and the caller's
 * callback, in that order.
 */
package app.survey.question

import android.content.Context
import android.text.Layout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import app.cloud.SurveyDataManager
import app.ui.binding.QuestionChoiceBinding
import com.google.android.material.radiobutton.MaterialRadioButton
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sharedmodule.R
import model.KmmChoice
import model.KmmSurveyQuestion
import widget.ChoiceBoxView

class ChoiceQuestionViewHolder(private val binding: QuestionChoiceBinding) : SurveyQuestionViewHolder(binding.root) {

    /**
     * Rebuilds the whole question view on every call, so a reused holder shows only the given
     * question; the base-class bind, media and title steps run first. A missing rangeRule defaults
     * to scale 5, and a scale other than 5 or 7 matches no branch, so neither layout's visibility
     * changes and no choices are built.
     */
    fun bind(context: Context, question: KmmSurveyQuestion, callback: (KmmSurveyQuestion) -> Unit) {
        bind(question)
        loadMedia()
        bindTitle(context, question)

        question.question?.let {
            val scale = it.rangeRule?.scale ?: 5
            val labelList = it.rangeRule?.labels
            when (scale) {
                // Labels in one row, radio buttons in the row below
                5 -> {
                    binding.fivePointLayout?.visibility = View.VISIBLE
                    binding.sevenPointLayout?.visibility = View.GONE

                    binding.labelLayout?.let { ViewUtils.run { it.addDividers(false, 0) } }
                    binding.radioGroupLayout?.let { ViewUtils.run { it.addDividers(false, 0) } }
                    // Child views are cleared so that labels and buttons from a previously bound
                    // question are not kept alongside the new ones.
                    binding.labelLayout?.removeAllViews()
                    binding.radioGroupLayout?.removeAllViews()

                    // Only the first answer restores a selection, and only when it is a String
                    // equal to a label; otherwise every button starts unchecked.
                    val checkedItem = question.answers?.firstOrNull() as? String
                    labelList?.forEachIndexed { index, item ->
                        val isChecked = checkedItem == item

                        val askLevelLayout = RelativeLayout(context)
                        val labelView = TextView(context)
                        labelView.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED)
                        labelView.text = item
                        labelView.maxLines = 3
                        labelView.setTextColor(context.getColor(R.color.text_header))
                        labelView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER)

                        val labelLayoutParams = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        labelLayoutParams.setMargins(2, 0, 2, 0)
                        // -1 is RelativeLayout.TRUE, which centres the label in its cell.
                        labelLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
                        labelView.layoutParams = labelLayoutParams

                        // Auto-sizes the label text from 11 to 15 in steps of 1; the unit argument
                        // 1 is TypedValue.COMPLEX_UNIT_DIP.
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(labelView, 11, 15, 1, 1)

                        // A width of zero with weight 1/scale (0.2 for scale 5) gives each cell an
                        // equal share of the row, so each label lines up above the radio button
                        // built with the same weight below it.
                        val askLevelLayoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
                        askLevelLayoutParams.weight = 1f / scale
                        askLevelLayout.layoutParams = askLevelLayoutParams

                        askLevelLayout.addView(labelView)
                        binding.labelLayout?.addView(askLevelLayout)

                        val radioButtonLayout = RelativeLayout(context)
                        val radioButton = MaterialRadioButton(context)
                        val radioButtonLayoutParams = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        radioButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
                        radioButtonLayoutParams.setMargins(0, 10, 0, 10)
                        radioButton.layoutParams = radioButtonLayoutParams
                        val radioButtonContainerLayoutParams =
                            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
                        radioButtonContainerLayoutParams.weight = 1f / scale
                        radioButtonLayout.layoutParams = radioButtonContainerLayoutParams

                        radioButtonLayout.addView(radioButton)
                        // The tag holds the label's index, and updateRadioButtons compares it to
                        // the clicked index to decide which button stays checked.
                        radioButtonLayout.setTag(index)
                        radioButtonLayout.setContentDescription("$index button")
                        // The saved answer is checked before the listener is attached, so
                        // restoring it does not count as a new selection or call the callback.
                        if (isChecked) radioButton.isChecked = true

                        binding.radioGroupLayout?.addView(radioButtonLayout)
                        radioButton.setOnCheckedChangeListener { buttonView, isChecked ->
                            onChoiceChecked(question, item, this, index, callback, buttonView, isChecked)
                        }
                    }
                }

                // One choice box per label
                7 -> {
                    binding.fivePointLayout?.visibility = View.GONE
                    binding.sevenPointLayout?.visibility = View.VISIBLE

                    // Boxes are added in label order after clearing, so a child's position equals
                    // its label index, which updateChoiceBoxes relies on.
                    binding.choiceBoxLayout?.removeAllViews()
                    binding.choiceBoxLayout?.let { ViewUtils.run { it.addDividers(true, 32) } }

                    val checkedItem = question.answers?.firstOrNull() as? String
                    labelList?.forEachIndexed { index, item ->
                        val isChecked = checkedItem == item

                        val choiceBoxView = ChoiceBoxView(context, null)
                        choiceBoxView.tag = index
                        choiceBoxView.bindChoice(
                            KmmChoice(item),
                            ChoiceBoxView.BoxStyle.Indicator.radioButton,
                            isChecked
                        ) { isChecked -> selectChoice(question, item, this, index, callback, isChecked) }
                        binding.choiceBoxLayout?.addView(choiceBoxView)
                    }
                }
            }
        }

    }

    /**
     * Passes true only for the child at clickedIndex and false for every other position; children
     * that are not ChoiceBoxView are skipped.
     */
    private fun updateChoiceBoxes(clickedIndex: Int) {
        binding.choiceBoxLayout?.childCount?.let {
            for (index in 0 until it) {
                (binding.choiceBoxLayout?.getChildAt(index) as? ChoiceBoxView)?.setMultipleChoiceBox(index == clickedIndex)
            }
        }
    }

    /**
     * Checks the button whose container tag equals clickedIndex and unchecks the rest. Unchecking
     * fires those buttons' listeners with false, which onChoiceChecked ignores.
     */
    private fun updateRadioButtons(clickedIndex: Int) {
        binding.radioGroupLayout?.childCount?.let {
            for (index in 0 until it) {
                val radioButtonLayout = binding.radioGroupLayout?.getChildAt(index) as? RelativeLayout
                val radioButton = radioButtonLayout?.getChildAt(0)
                (radioButton as? MaterialRadioButton)?.isChecked = radioButtonLayout?.tag == clickedIndex
            }
        }
    }


    companion object {
        fun create(parent: ViewGroup): ChoiceQuestionViewHolder {
            return ChoiceQuestionViewHolder(
                QuestionChoiceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }

        /**
         * The answer list is replaced by the single chosen label and the boxes are updated. The
         * question is then resolved before the callback, so the caller sees the new answer.
         */
        private fun selectChoice(
            question: KmmSurveyQuestion,
            item: String,
            holder: ChoiceQuestionViewHolder,
            index: Int,
            callback: (KmmSurveyQuestion) -> Unit,
            isChecked: Boolean
        ) {
            question.answers = listOf(item)
            holder.updateChoiceBoxes(index)
            SurveyDataManager.resolveQuestion(question)
            callback.invoke(question)
        }

        private fun onChoiceChecked(
            question: KmmSurveyQuestion,
            item: String,
            holder: ChoiceQuestionViewHolder,
            index: Int,
            callback: (KmmSurveyQuestion) -> Unit,
            v: CompoundButton,
            isChecked: Boolean
        ) {

            // Only a check changes the answer, which keeps the uncheck events raised by
            // updateRadioButtons from recording or reporting anything.
            if (isChecked) {
                ViewUtils.hapticFeedback(v)
                question.answers = listOf(item)
                holder.updateRadioButtons(index)
                question.answers = listOf(item)
                SurveyDataManager.resolveQuestion(question)
                callback.invoke(question)
            }
        }
    }
}
