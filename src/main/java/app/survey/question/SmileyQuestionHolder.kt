/*
 * Shows a smiley-scale survey question as a row of equally wide smiley buttons and stores the
 * tapped one as the answer. bind sets up the shared header, resetLayout trims the layout for a
 * locked question, and bindSmileys rebuilds the row from the range rule and marks the saved
 * answer. A tap updates the selection in place, writes the answer as a one-element string list and
 * reports the question through SurveyDataManager.resolveQuestion and the callback.
 */
package app.survey.question

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.cloud.SurveyDataManager
import app.ui.binding.SmileyBinding
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sharedmodule.SharedResources
import model.KmmSurveyQuestion

class SmileyQuestionHolder(private val binding: SmileyBinding) : SurveyQuestionViewHolder(binding.root) {

    companion object Factory {

        fun create(parent: ViewGroup): SmileyQuestionHolder {
            val binding = SmileyBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return SmileyQuestionHolder(binding)
        }

        /**
         * index is the 0-based position of the tapped smiley; the stored answer adds one unless
         * the scale starts at zero, e.g. the fourth smiley on a 1-based scale stores "4".
         */
        private fun onSmileyClick(holder: SmileyQuestionHolder, index: Int, isZeroScale: Boolean, question: KmmSurveyQuestion, callback: (KmmSurveyQuestion) -> Unit, view: View) {
            ViewUtils.hapticFeedback(view)
            holder.selectSmiley(index)

            question.answers = listOf((if (isZeroScale) index else index + 1).toString())
            SurveyDataManager.resolveQuestion(question)
            callback(question)
        }
    }

    fun bind(context: Context, question: KmmSurveyQuestion, callback: (KmmSurveyQuestion) -> Unit) {
        bind(question)
        loadMedia()
        bindTitle(context, question)
        resetLayout()
        bindSmileys(context, question, callback)
    }

    private fun resetLayout() {
        // Only a locked question is changed: title and status are hidden, padding is removed, and
        // the rounded container keeps a 12dp top margin. An unlocked question keeps its layout as
        // it is.
        if (isLocked) {
            titleViewer.visibility = View.GONE
            statusViewer.visibility = View.GONE
            binding.middleLayout.setPadding(0, 0, 0, 0)

            roundCornerLayoutViewer?.let { roundCornerLayout ->
                roundCornerLayout.layoutParams = (roundCornerLayout.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    bottomMargin = 0
                    topMargin = ViewUtils.dpToPx(roundCornerLayout.context, 12f).toInt()
                }
                roundCornerLayout.setPadding(0, 0, 0, 0)
            }
        }
    }

    private fun bindSmileys(context: Context, question: KmmSurveyQuestion, callback: (KmmSurveyQuestion) -> Unit) {
        val optionQuestion = question.question ?: return
        // Without a range rule the row shows three smileys and answers start at 1.
        val scale = optionQuestion.rangeRule?.scale ?: 3
        val isZeroScale = optionQuestion.rangeRule?.isZeroScale ?: false
        // A null or empty answers list, a non-String first answer or a non-numeric answer leaves
        // nothing selected.
        val selectedIndex = (question.answers?.firstOrNull() as? String)?.toIntOrNull()

        // Only a scale of exactly 5 gives five faces; any other value gives the three faces 1, 3
        // and 5.
        val smileyList = if (scale == 5) {
            listOf(
                SharedResources.smileyIcon1,
                SharedResources.smileyIcon2,
                SharedResources.smileyIcon3,
                SharedResources.smileyIcon4,
                SharedResources.smileyIcon5,
            )
        } else {
            listOf(
                SharedResources.smileyIcon1,
                SharedResources.smileyIcon3,
                SharedResources.smileyIcon5,
            )
        }

        ViewUtils.run { binding.smileyContainer.addDividers(false, 0) }
        binding.smileyContainer.removeAllViews()

        smileyList.forEachIndexed { i, smileyImg ->
            val layout = RelativeLayout(context, null).apply {
                val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    // Each cell gets an equal share of the width, and the vertical margins of 4
                    // are raw pixels.
                    weight = 1f / smileyList.size
                    setMargins(0, 4, 0, 4)
                }
                layoutParams = params
                tag = i
            }

            val background = View(context).apply {
                this.background = context.getDrawable(SharedResources.smileyBackground)

                val params = RelativeLayout.LayoutParams(
                    ViewUtils.dpToPx(context, 54f).toInt(),
                    ViewUtils.dpToPx(context, 54f).toInt()
                ).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT, -1)
                }
                layoutParams = params
            }
            // The background is added first, so it is child 0, which selectSmiley reads.
            layout.addView(background)
            background.tag = "bg"

            // the stored answer is the smiley index, shifted by one unless the scale starts at zero
            if (selectedIndex == (if (isZeroScale) i else i + 1)) {
                background.isSelected = true
            }

            val imageView = ImageView(context).apply {
                setImageResource(smileyImg)
                layoutParams = RelativeLayout.LayoutParams(
                    ViewUtils.dpToPx(context, 44f).toInt(),
                    ViewUtils.dpToPx(context, 44f).toInt()
                ).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT, -1)
                    setMargins(0, 0, 1, 0)
                }
            }
            layout.addView(imageView)
            binding.smileyContainer.addView(layout)

            // The listener captures i, isZeroScale, question and callback from this bind, so a tap
            // writes to the question bound here.
            layout.setOnClickListener{ onSmileyClick(this, i, isZeroScale, question, callback, it) }
        }
    }

    private fun selectSmiley(index: Int) {
        val childCount = binding.smileyContainer.childCount
        for (i in 0 until childCount) {
            val layout = binding.smileyContainer.getChildAt(i) as? RelativeLayout
            val child = layout?.getChildAt(0)
            // The tapped background is marked and every other one is cleared, so at most one
            // smiley shows as selected.
            if (child?.tag == "bg") {
                child?.isSelected = (i == index)
            }
        }
    }

}
