package app.survey.question

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import app.richtext.ImageLoader
import databinding.SurveyRankBinding
import model.KmmChoice
import widget.ChoiceBoxView

/** A choice question whose choices may carry an image: the image is shown under its box. */
class MultipleChoiceImageViewHolder(binding: SurveyRankBinding) : MultipleChoiceViewHolder(binding) {

    override fun addChoiceExtras(box: ChoiceBoxView, choice: KmmChoice) {
        val url = choice.imageUrl ?: return
        val image = ImageView(box.context)
        image.adjustViewBounds = true
        binding.container.addView(image, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        ImageLoader.create(box.context).load(url, image)
    }

    companion object {
        fun create(parent: ViewGroup): MultipleChoiceImageViewHolder =
            MultipleChoiceImageViewHolder(SurveyRankBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
