package app.survey.question

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import databinding.SurveyTextBinding
import model.KmmSectionAsset

/** Shows a section asset: its description in the hint line and its image or video. */
class AssetViewHolder(binding: SurveyTextBinding) : SurveyQuestionViewHolder(binding.root) {

    fun bind(activity: Activity, asset: KmmSectionAsset) {
        bind(asset)
        loadMedia()
    }

    companion object {
        fun create(parent: ViewGroup): AssetViewHolder =
            AssetViewHolder(SurveyTextBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
