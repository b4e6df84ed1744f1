/*
 * Shows a text-only survey section with no input: the factory inflates its layout, and bindText
 * hands the section to the base bind and loads its media.
 */
package app.survey.question

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import databinding.SurveyTextBinding
import model.KmmSurveySection

class PlainHolder(binding: SurveyTextBinding) :
    SurveyQuestionViewHolder(binding.root) {

    companion object PlainItemFactory {
        fun create(parent: ViewGroup): PlainHolder {
            val binding = SurveyTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return PlainHolder(binding)
        }
    }

    fun bindText(context: Context?, question: KmmSurveySection?) {
        bind(question)
        loadMedia()
    }

}
