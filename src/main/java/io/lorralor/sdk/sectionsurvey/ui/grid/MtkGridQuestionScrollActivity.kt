/*
 * Shows one grid survey question as a table: a header row with a close icon and one label per
 * column, then one row per sub-question with a checkbox or radio button in each column. onCreate
 * reads the question id and position from the launching intent, loads the question, copies its
 * saved answers, sets the column count from rule.scale and then builds the header and rows. Each
 * input's listener edits that row's list in selections and writes a copy into answers under the
 * sub-question id. updateVisibility shows the submit button only once every row has an answer, and
 * submitting hands the answers to SurveyDataManager and returns the id and position as the result.
 */
package io.lorralor.sdk.sectionsurvey.ui.grid

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.ColorFilter
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.cloud.SurveyDataManager
import app.edgetoedge.EdgeToEdgeActivity
import app.ui.binding.SurveyGridScreenBinding
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.radiobutton.MaterialRadioButton
import io.lorralor.sdk.common.custom.widget.LorralorTextView
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sharedmodule.SharedColors
import io.lorralor.sharedmodule.SharedDrawables
import session.ThinkerSession
import model.KmmQuestion
import model.KmmSurveyQuestion

class MtkGridQuestionScrollActivity: EdgeToEdgeActivity() {

    private var binding: SurveyGridScreenBinding? = null

    private var rowContainer: ViewGroup? = null
    private var headerContainer: ViewGroup? = null
    private var submitButton: Button? = null

    private var question: KmmSurveyQuestion? = null
    /**
     * Number of answer columns, taken from rule.scale; every row holds columnCount + 1 cells,
     * because cell 0 is the row text.
     */
    private var columnCount: Int = 0
    /**
     * Read from the intent and sent back unchanged in the result.
     */
    private var position = 0
    /**
     * Selected column labels keyed by sub-question id, replaced in onCreate by the question's
     * saved answerMap when one exists.
     */
    private var answers: MutableMap<String?, List<String>> = mutableMapOf()
    /**
     * One mutable list per row, indexed by row index; buildRow appends to it, so rows must be
     * built exactly once, in order from 0, for selections[rowIndex] to belong to the right row.
     */
    private val selections = ArrayList<MutableList<String>>()

    /**
     * Cell width splits the screen width, minus 32dp of padding, evenly over the text cell and the
     * answer columns, e.g. 1080 px wide, 84 px padding and 4 columns give (1080 - 84) / 5 = 199
     * px.
     */
    private fun buildRow(rowIndex: Int): LinearLayout {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        val rowPadding = ViewUtils.dpToPx(applicationContext, 16f * 2).toInt()
        val cellWidth = (width - rowPadding) / (columnCount+1)


        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val row = LinearLayout(this)
        row.orientation = LinearLayout.HORIZONTAL
        row.layoutParams = params

        if (rowIndex % 2 == 0) row.setBackgroundColor(getColor(SharedColors.evenRow))
        else row.setBackgroundColor(getColor(SharedColors.oddRow))

        val params1 = LinearLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        params1.gravity = Gravity.CENTER

        val gridQ = question?.gridQuestions?.get(rowIndex)
        // A mutable copy of the saved labels, or an empty list if the row has none, so edits in
        // the listeners change only selections.
        val rowAnswers = answers[gridQ?.id]?.toMutableList() ?: mutableListOf()
        selections.add(rowAnswers)
        // Inclusive range: i = 0 is the row text and i = 1..columnCount uses labels[i - 1].
        for (i in 0..columnCount) {
            if (i == 0) {
                val rowText = LorralorTextView(this)
                rowText.text = question?.gridQuestions?.get(rowIndex)?.rowText
                rowText.gravity = Gravity.CENTER
                rowText.layoutParams = params1
                rowText.textSize = 14.0f
                ThinkerSession.applyCornerRadius(rowText, ViewUtils.dpToPx(this, 4f).toInt())
                rowText.setTextColor(getColor(SharedColors.text)) // text color
                rowText.setLineSpacing(ViewUtils.dpToPx(this, 6.0f), 1.0f)
                row.addView(rowText)
            } else {
                val labelList = question?.rule?.labels
                val multi = question?.rule?.allowMultipleSelection ?: false
                val cell = RelativeLayout(this)
                params1.setMargins(0, 24, 0, 24)
                cell.layoutParams = params1
                row.addView(cell)
                val inputParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                inputParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

                if (multi) {
                    val checkBox = MaterialCheckBox(this);
                    checkBox.layoutParams = inputParams
                    cell.addView(checkBox)
                    // The tag carries the column label that is stored in selections and answers;
                    // isChecked is restored before the listener is attached, so restoring fires no
                    // callback.
                    checkBox.tag = labelList?.get(i-1)
                    checkBox.isChecked = selections[rowIndex].contains(checkBox.tag as String)
                    checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                        val opt = checkBox.tag as String
                        if (isChecked) {
                            ViewUtils.hapticFeedback(buttonView)
                            if (!selections[rowIndex].contains(opt)) {
                                selections[rowIndex].add(opt)
                            }
                        } else if (selections[rowIndex].contains(opt)) {
                            selections[rowIndex].remove(opt)
                        }
                        // toList stores a snapshot, so answers never shares the live selection
                        // list.
                        answers[gridQ?.id!!] = selections[rowIndex].toList()
                        updateVisibility()
                    }
                } else {
                    // Each radio button sits in its own RelativeLayout, not in a RadioGroup, so
                    // the single choice is enforced by hand below.
                    val radioButton = MaterialRadioButton(this)
                    radioButton.layoutParams = inputParams
                    cell.addView(radioButton)
                    radioButton.tag = labelList?.get(i-1)

                    radioButton.isChecked = selections[rowIndex].contains(radioButton.tag as String)

                    radioButton.setOnCheckedChangeListener { buttonView, isChecked ->
                        val opt = radioButton.tag as String
                        if (isChecked) {
                            ViewUtils.hapticFeedback(buttonView)
                            // Clearing before adding leaves exactly one label for the row.
                            selections[rowIndex].clear()
                            selections[rowIndex].add(opt)

                            // Cells 1..columnCount are the answer columns (cell 0 is text); e.g.
                            // switching from B to D leaves selections [D], and this loop unchecks
                            // B, whose listener then gets isChecked false and does nothing.
                            for (j in 1..columnCount) {
                                val columnCell = row.getChildAt(j) as RelativeLayout
                                val columnButton = columnCell.getChildAt(0) as MaterialRadioButton
                                columnButton.isChecked = selections[rowIndex].contains(columnButton.tag as String)
                            }
                            answers[gridQ?.id!!] = selections[rowIndex].toList()
                            updateVisibility()
                        }

                    }
                }

            }
        }

        return row
    }

    /**
     * Uses the same cell width as buildRow so header labels line up with the answer columns; the
     * close icon sits above the row-text column.
     */
    private fun buildHeader(): LinearLayout {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        val rowPadding = ViewUtils.dpToPx(applicationContext, 16f * 2).toInt()
        val cellWidth = (width - rowPadding) / (columnCount+1)

        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val params1 = LinearLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        params1.gravity = Gravity.CENTER

        val row = LinearLayout(this)
        row.orientation = LinearLayout.HORIZONTAL
        row.layoutParams = params

        // first header cell holds the close button
        val close = ImageView(this)
        close.setImageResource(SharedDrawables.closeIcon)
        val filter: ColorFilter = ViewUtils.createTintFilter(getColor(SharedColors.tint))!!
        close.colorFilter = filter
        close.scaleType = android.widget.ImageView.ScaleType.CENTER
        ThinkerSession.applyCornerRadius(close, ViewUtils.dpToPx(this, 8f).toInt())
        // Closes without calling setResult, so nothing chosen here is saved.
        close.setOnClickListener { finish() }
        close.layoutParams = params1
        row.addView(close)

        // Exclusive range: labels 0 until columnCount, one per answer column.
        for (i in 0..< columnCount) {
            val label = LorralorTextView(this)
            label.gravity = Gravity.CENTER

            label.text = question?.rule?.labels?.get(i)
            label.setTextColor(getColor(SharedColors.text))
            label.textSize = 14.0f
            ThinkerSession.applyCornerRadius(label, ViewUtils.dpToPx(this, 2f).toInt())
            label.setLineSpacing(ViewUtils.dpToPx(this, 6.0f), 1.0f)
            label.layoutParams = params1

            row.addView(label)
        }

        return row
    }

    /**
     * Every sub-question must have a non-empty answer list; the first row without one hides the
     * button and stops the loop, e.g. answers for rows 1 and 3 of 3 hide it at row 2. With no
     * sub-questions the visibility is left as it is.
     */
    fun updateVisibility() {
        val gridQuestions = question?.gridQuestions
        if (gridQuestions == null) return
        for (gQ in gridQuestions) {
            val gridAnswers = answers[gQ.id]
            if (!gridAnswers.isNullOrEmpty()) {
                binding?.button?.visibility = View.VISIBLE
            } else {
                binding?.button?.visibility = View.GONE
                break
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SurveyGridScreenBinding.inflate(layoutInflater)
        this.setContentView(binding?.root)
        rowContainer = binding?.bottomLayout
        headerContainer = binding?.topLayout
        submitButton = binding?.button

        // Stores a read-only copy of answers on the question before resolving it, then returns the
        // question name and position with RESULT_OK.
        submitButton?.setOnClickListener { v ->
            ViewUtils.hapticFeedback(v)

            question?.answerMap = answers.toMap()
            SurveyDataManager.resolveQuestion(question)
            val intent = Intent()
            intent.putExtra("questionId", question?.name)
            intent.putExtra("position", position)
            setResult(RESULT_OK, intent)
            finish()
        }

        val questionId = intent.getStringExtra("questionId")
        position = intent.getIntExtra("position", 0)
        question = SurveyDataManager.findQuestionById(questionId)
        // finish only schedules closing; onCreate keeps running, and with a null question the
        // later safe calls give columnCount 0.
        if (question == null) {
            finish()
        }

        // Rebuilds the saved map with keys cast to String? and each value cast to a list whose
        // items are turned into strings.
        question?.answerMap?.let { answers = it.entries.associate { (k, v) -> k as String? to (v as List<*>).map { a -> a.toString() } }.toMutableMap() }

        columnCount = question?.rule?.scale ?: 0

        if (columnCount == 0) {
            finish()
        }
        // Up to three columns fit in portrait; four or more force landscape.
        if (columnCount <= 3) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        populateLayout()
        // Runs after the rows are built, so an already fully answered question shows the submit
        // button right away.
        updateVisibility()

    }

    /**
     * The header goes in first, then the rows in index order, which keeps selections aligned with
     * row indices.
     */
    private fun populateLayout() {

        headerContainer?.addView(buildHeader())

        question?.gridQuestions?.let<List<KmmQuestion>, Unit> {
            if (it.isEmpty()) {
                // This return leaves populateLayout itself, not just the lambda, so no rows are
                // added.
                return
            }
            for (i in it.indices) {
                rowContainer?.addView(buildRow(i))
            }

        }

    }


}
