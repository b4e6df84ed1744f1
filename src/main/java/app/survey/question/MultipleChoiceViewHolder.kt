package app.survey.question

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.cloud.SurveyDataManager
import databinding.SurveyRankBinding
import io.lorralor.sdk.common.util.ViewUtils
import model.KmmChoice
import model.KmmSurveyQuestion
import widget.ChoiceBoxView

/**
 * Single or multiple choice (multipleChoiceRule.allowMultipleSelection): one box per choice; the
 * answers are the chosen choice texts. Clear resets the answer.
 */
open class MultipleChoiceViewHolder(protected val binding: SurveyRankBinding) : SurveyQuestionViewHolder(binding.root) {

    fun bind(activity: Activity, question: KmmSurveyQuestion, callback: (KmmSurveyQuestion) -> Unit) {
        bind(question)
        loadMedia()
        bindTitle(activity, question)
        binding.container.removeAllViews()
        ViewUtils.run { binding.container.addDividers(true, 32) }
        val multiple = question.question?.multipleChoiceRule?.allowMultipleSelection == true
        val choices = question.question?.shuffledChoices ?: question.question?.choices ?: emptyList()
        val selected = question.answers?.map { it.toString() }?.toMutableList() ?: mutableListOf()

        choices.forEach { choice ->
            val box = ChoiceBoxView(activity, null)
            box.bindChoice(choice, ChoiceBoxView.BoxStyle.Indicator.radioButton, selected.contains(choice.text)) {
                val text = choice.text ?: return@bindChoice
                if (!multiple) selected.clear()
                if (multiple && selected.contains(text)) selected.remove(text) else selected.add(text)
                refresh(selected)
                question.answers = selected.toList()
                SurveyDataManager.resolveQuestion(question)
                callback(question)
            }
            binding.container.addView(box)
            addChoiceExtras(box, choice)
        }
        binding.clear.visibility = if (multiple) View.VISIBLE else View.GONE
        binding.clear.setOnClickListener {
            selected.clear()
            refresh(selected)
            SurveyDataManager.resetQuestion(question)
            callback(question)
        }
    }

    /** Called after each choice's box is added. */
    protected open fun addChoiceExtras(box: ChoiceBoxView, choice: KmmChoice) {}

    private fun refresh(selected: List<String>) {
        for (i in 0 until binding.container.childCount) {
            val box = binding.container.getChildAt(i) as? ChoiceBoxView ?: continue
            box.setMultipleChoiceBox(selected.contains(box.getTextString()))
        }
    }

    companion object {
        fun create(parent: ViewGroup): MultipleChoiceViewHolder =
            MultipleChoiceViewHolder(SurveyRankBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
