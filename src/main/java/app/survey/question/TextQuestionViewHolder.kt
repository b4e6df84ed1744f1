/*
 * Shows a text question, where bind runs only the shared base-class steps for the question, its
 * media and its title, in that order.
 */
package app.survey.question

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.binding.QuestionTextBinding
import model.KmmSurveyQuestion

class TextQuestionViewHolder(private val binding: QuestionTextBinding) : SurveyQuestionViewHolder(binding.root) {


    fun bind(context: Context, question: KmmSurveyQuestion) {
        bind(question)
        loadMedia()
        bindTitle(context, question)
    }

    companion object {
        /**
         * Inflates the layout without attaching it to the parent, leaving that to the parent.
         */
        fun create(parent: ViewGroup): TextQuestionViewHolder {
            return TextQuestionViewHolder(
                QuestionTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }
    }
}
