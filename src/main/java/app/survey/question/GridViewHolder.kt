/*
 * Draws a read-only grid question: a header row of column-number badges, then one row per grid
 * sub-question, each a letter badge followed by one cell per label. Cells are checkbox or radio
 * icons depending on whether the rule allows multiple selection. A cell is filled when answerMap
 * lists its label under that sub-question's title. The grid and the button's answered style appear
 * only once answerMap exists; before that the grid is hidden. Tapping the action button, not a
 * cell, hands the question and its adapter index to the MediaLoader.
 */
package app.survey.question

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.content.res.AppCompatResources
import app.ui.binding.SurveyQuestionGridBinding
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sharedmodule.R
import app.media.MediaLoader
import model.KmmSurveyQuestion
import app.ui.NumberBadgeView

class GridViewHolder(private val binding: SurveyQuestionGridBinding) : SurveyQuestionViewHolder(binding.root) {

    fun bind(context: Context, mediaLoader: MediaLoader?, data: KmmSurveyQuestion, index: Int) {
        bind(data)
        loadMedia()
        bindTitle(context, data)
        // Without sub-questions nothing below runs, so the grid and button keep their previous
        // state.
        data.gridQuestions ?: return

        // Old rows are removed first so that a rebound holder does not append a second grid.
        binding.bottomLayout.removeAllViews()
        ViewUtils.run { binding.bottomLayout.addDividers(true, ViewUtils.dpToPx(context, 4f).toInt()) }

        drawGrid(context, data)
        // Whether answerMap exists decides the button style and grid visibility; its contents
        // matter only per cell in drawGrid.
        if(data.answerMap != null) {
            binding.actionButton.background = AppCompatResources.getDrawable(context, R.drawable.answered_button_background)
            binding.actionButton.setTextColor(resolveColor(R.color.answered_button_text, context))
            binding.actionButton.setText(R.string.grid_button_answered)
            binding.bottomLayout.visibility = View.VISIBLE
        } else {
            binding.actionButton.background = AppCompatResources.getDrawable(context, R.drawable.unanswered_button_background)
            binding.actionButton.setTextColor(resolveColor(R.color.unanswered_button_text, context))
            binding.actionButton.setText(R.string.grid_button_unanswered)
            binding.bottomLayout.visibility = View.GONE
        }
        binding.actionButton.setOnClickListener { v ->
            onCellClicked(mediaLoader, data, index, v)
        }
    }

    // 1st row: Horizontal Labels
    // 1st col: Vertical Labels
    // Other rows and columns: selection cells
    private fun drawGrid(context: Context, data: KmmSurveyQuestion) {
        val rule = data.rule
        val labels = rule?.labels
        val horzLabelCount = labels?.size ?: 0

        val vzLabelCount = data.gridQuestions?.size ?: 0
        // Example: 3 sub-questions and 2 labels give 4 rows of 3 views each, a corner spacer or
        // letter badge followed by 2 cells.
        val totalRow = vzLabelCount + 1
        val isMultipleAnswer = rule?.allowMultipleSelection ?: false

        // One 24dp square is shared by spacers, badges and cells so that the columns line up.
        val lineHeight = ViewUtils.dpToPx(context, 24.0f).toInt()
        val lp = LinearLayout.LayoutParams(lineHeight, lineHeight).apply {
            gravity = Gravity.CENTER
        }

        for(line in 0 until totalRow) {
            // Initialize row
            val rowLayout = LinearLayout(context)
            ViewUtils.run { rowLayout.addDividers(false, ViewUtils.dpToPx(context, 4f).toInt()) }
            rowLayout.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }

            binding.bottomLayout.addView(rowLayout)

            if(line == 0) { // First line is always column numbers (number badges)
                // The range is inclusive, so column 0 is the blank corner and columns 1 to n show
                // the numbers 1 to n.
                for(column in 0..horzLabelCount) {
                    if(column == 0) {
                        val divider = View(context)
                        divider.layoutParams = lp
                        rowLayout.addView(divider)
                    } else {
                        val badge = NumberBadgeView(context, null)
                        val textColor = resolveColor(R.color.column_badge_text, context)
                        badge.showNumber(lineHeight, textColor, column.toString())
                        badge.layoutParams = lp
                        rowLayout.addView(badge)
                    }
                }
            } else {
                for(column in 0..horzLabelCount) {
                    if(column == 0) { // First column is row letters (alphabet badges)
                        val badge = NumberBadgeView(context, null)
                        // line - 1 maps row 1 to sub-question 0, so rows read A, B, C and so on.
                        val alphabet = columnLabel(line - 1)
                        val textColor = resolveColor(R.color.row_badge_text, context)
                        badge.showNumber(lineHeight, textColor, alphabet)
                        rowLayout.addView(badge)
                    } else {
                        data.answerMap?.let {
                            val gridQuestion = data.gridQuestions?.get(line - 1)
                            // Answers are looked up by the sub-question's title. A missing key or
                            // a value that is not a list gives an unselected cell.
                            val answers = it[gridQuestion?.title] as? List<String>
                            val isSelected = answers?.contains(labels?.get(column - 1)) ?: false
                            val radioButton: View = createCell(context, isMultipleAnswer, isSelected, lineHeight)
                            radioButton.layoutParams = lp
                            rowLayout.addView(radioButton)
                        } ?: run {
                            val radioButton: View = createCell(context, isMultipleAnswer, false, lineHeight)
                            radioButton.layoutParams = lp
                            rowLayout.addView(radioButton)
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps 0 to 25 onto 'A' to 'Z' and 26 to 51 onto 'a' to 'z' (71 + 26 is 97, 'a'), then repeats
     * every 52, so number 52 is labelled 'A' again.
     */
    private fun columnLabel(number: Int): String {
        val interval = number % 52
        if(interval < 26) {
            val order = 65 + interval
            return order.toChar().toString()
        } else {
            val order = 71 + interval
            return order.toChar().toString()
        }
    }

    @ColorInt
    private fun resolveColor(@ColorRes colorId: Int, context: Context): Int {
        // The colour is resolved against the context's theme, so themed colour resources follow
        // the current theme.
        return context.resources.getColor(colorId, context.theme)
    }

    /**
     * The icon is 2px smaller than the square cell and centred in it. The cell gets no click
     * handler of its own.
     */
    private fun createCell(context: Context, isMultipleAnswer: Boolean, isChecked: Boolean, lineSize: Int): RelativeLayout {
        val layout = RelativeLayout(context)
        val imageView = ImageView(context)
        val lp = RelativeLayout.LayoutParams(lineSize - 2, lineSize - 2).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        }
        imageView.layoutParams = lp
        layout.addView(imageView)
        if(isMultipleAnswer) {
            if(isChecked) {
                imageView.setImageResource(R.drawable.baseline_check_box_white_18)
            } else {
                imageView.setImageResource(R.drawable.baseline_check_box_outline_blank_white_18)
            }
        } else {
            if(isChecked) {
                imageView.setImageResource(R.drawable.baseline_radio_button_checked_white_18)
            } else {
                imageView.setImageResource(R.drawable.baseline_radio_button_unchecked_white_18)
            }
        }
        return layout
    }

    /**
     * Haptic feedback runs even when mediaLoader is null, and in that case nothing opens.
     */
    private fun onCellClicked(mediaLoader: MediaLoader?, data: KmmSurveyQuestion, index: Int, view: View?) {
        ViewUtils.hapticFeedback(view)
        mediaLoader?.openGridQuestion(data, index)
    }

    companion object Factory {
        fun create(parent: ViewGroup): GridViewHolder {
            val binding = SurveyQuestionGridBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return GridViewHolder(binding)
        }
    }
}
