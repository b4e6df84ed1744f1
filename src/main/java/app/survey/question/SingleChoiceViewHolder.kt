/*
 * Shows a numeric rating scale as a row of radio buttons, each under its number, with up to three
 * range labels. Each button's id doubles as the stored answer: zero-based scales count from 0 and
 * others from 1. bind rebuilds the buttons and restores a saved answer. A click goes through
 * onRadioSelected, which keeps one button checked, saves the id and notifies SurveyDataManager and
 * the listener.
 */
package app.survey.question

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import app.cloud.SurveyDataManager
import app.ui.binding.SingleChoiceBinding
import io.lorralor.sdk.common.util.ViewUtils
import model.KmmSurveyQuestion

class SingleChoiceViewHolder(private val binding: SingleChoiceBinding) : SurveyQuestionViewHolder(binding.root) {

    fun bind(context: Context, data: KmmSurveyQuestion, listener: (KmmSurveyQuestion) -> Unit) {
        bind(data)
        loadMedia()
        bindTitle(context, data)
        val question = data.question ?: return
        val isZeroScale = question.rangeRule?.isZeroScale ?: false
        binding.optionGroup?.removeAllViews()
        // Example: a scale of 5 gives ids and numbers 1 to 5, or 0 to 4 when isZeroScale is set.
        for(index in 0 until question.rangeRule?.scale!!) {
            val horzLayout = LinearLayout(context)
            horzLayout.orientation = RadioGroup.VERTICAL
            horzLayout.gravity = Gravity.CENTER
            // Zero width with weight 1 spreads the options evenly across the group.
            horzLayout.layoutParams = RadioGroup.LayoutParams(
                0,
                RadioGroup.LayoutParams.WRAP_CONTENT,
                1f
            )

            val numberText = android.widget.TextView(context)
            numberText.text = if(isZeroScale) {
                index.toString()
            } else (index + 1).toString()
            numberText.textSize = 16f
            numberText.textAlignment = android.widget.TextView.TEXT_ALIGNMENT_CENTER
            numberText.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            val radioButton = android.widget.RadioButton(context)
            radioButton.id = if(isZeroScale) index else index + 1
            radioButton.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            radioButton.setOnClickListener { v ->
                onRadioSelected(radioButton, data, listener, v)
            }

            horzLayout.addView(numberText)
            horzLayout.addView(radioButton)
            binding.optionGroup?.addView(horzLayout)
        }

        // Set label texts (three texts max)
        binding.firstText?.text = ""
        binding.secondText?.text = ""
        binding.thirdText?.text = ""
        // Labels past the third are ignored. The three fields were blanked just above, so a
        // shorter list leaves no stale text.
        question.rangeRule?.labels?.forEachIndexed { index, label ->
            when (index) {
                0 -> binding.firstText?.text = label
                1 -> binding.secondText?.text = label
                2 -> binding.thirdText?.text = label
            }
        }

        // Only the first answer is read, and only when it is a String. An empty list or a
        // non-numeric string restores nothing.
        val value = data.answers?.firstOrNull() as? String
        val savedValue = value?.toIntOrNull() ?: -1
        if(savedValue != -1) {
            // Maps the stored id back to a child position. On a 1-based scale, an answer of "3"
            // checks the third button, at position 2.
            val position = if(isZeroScale) {
                savedValue
            } else savedValue - 1

            ((binding.optionGroup?.getChildAt(position) as LinearLayout).getChildAt(1)
                    as RadioButton).isChecked = true
            // Restoring rewrites, saves and reports the answer, so each bind with a saved value
            // runs the same path as a click.
            data.answers = listOf(savedValue.toString())

            // Persist data
            SurveyDataManager.resolveQuestion(data)
            listener?.invoke(data)
        }
    }

    private fun onRadioSelected(radioButton: RadioButton, data: KmmSurveyQuestion, listener: (KmmSurveyQuestion) -> Unit, view: View?) {
        ViewUtils.hapticFeedback(radioButton)
        val optionGroup = binding.optionGroup
        val childCount = optionGroup?.childCount!!
        // Each button sits inside its own LinearLayout, so exclusivity is kept here by hand. The
        // loop reaches each button as child 1, after the number text, checks the clicked one and
        // unchecks the rest.
        for(cursor in 0 until childCount) {
            val radioGroupChild = (binding.optionGroup?.getChildAt(cursor) as LinearLayout)
            val button = radioGroupChild.getChildAt(1) as RadioButton
            button.isChecked = (button == radioButton)
        }
        // The id set in bind is the displayed number, so the stored answer matches what the user
        // saw.
        data.answers = listOf(radioButton.id.toString())

        // Persist data
        SurveyDataManager.resolveQuestion(data)
        listener?.invoke(data)
        Log.i("RangeViewHolder", "selected radio button: ${radioButton.text}")
    }

    companion object Factory {
        fun create(parent: ViewGroup): SingleChoiceViewHolder {
            val binding = SingleChoiceBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return SingleChoiceViewHolder(binding)
        }
    }
}
