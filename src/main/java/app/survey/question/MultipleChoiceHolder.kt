/*
 * Renders a ranking question as a column of ChoiceBoxView rows, optionally followed by one
 * free-text row. selectedTexts holds the chosen texts in rank order, so a text's rank is its index
 * plus one. Ticking a row, submitting custom text and the clear button each change that list. Then
 * refreshBoxes re-ranks every row, and the answers are written back to the question, passed to
 * SurveyDataManager and reported through the callback. bindSelection must run first, because it
 * builds the rows and attaches every listener the other methods rely on.
 */
package app.survey.question

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.cloud.SurveyDataManager
import databinding.SurveyRankBinding
import io.lorralor.sdk.common.util.ViewUtils
import model.KmmRule
import model.KmmSurveyQuestion
import widget.ChoiceBoxView
import java.util.Objects

class MultipleChoiceHolder(
    private val binding: SurveyRankBinding
) : SurveyQuestionViewHolder(binding.root) {

    companion object SurveyItemFactory {
        fun create(parent: ViewGroup): MultipleChoiceHolder =
            MultipleChoiceHolder(
                SurveyRankBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
    }

    /**
     * Chosen texts in rank order; predefined choices and at most one custom entry can mix, e.g.
     * ["B","A"] ranks B first and A second.
     */
    private var selectedTexts: MutableList<String> = mutableListOf()
    private var rankRequired: Boolean = false
    /**
     * While true, every toggle is undone by refreshBoxes and nothing is saved.
     */
    private var readOnly: Boolean = false

    fun bindSelection(context: Context, question: KmmSurveyQuestion?, callback: (KmmSurveyQuestion) -> Unit) {
        bind(question)
        loadMedia()
        bindTitle(context, question)

        question ?: return

        ViewUtils.run { binding.container.addDividers(true, 32) }
        binding.container.removeAllViews()
        selectedTexts.clear()

        // Turns on a trailing free-text row where the respondent can rank an entry of their own.
        rankRequired = question.question?.rankOrderRule?.allowLastTextEntry ?: false

        // Shuffled order wins when present; with no choices at all, binding stops after the title
        // and no rows are added.
        val choices = question.question?.shuffledChoices ?: question.question?.choices ?: return
        val answers = question.answers.takeIf { Objects.nonNull(it) }
        // Stored answers are restored as strings, so each row's restored rank follows the answer's
        // position, not the choice index.
        if (answers != null) selectedTexts = answers.map { it.toString() }.toMutableList() else selectedTexts.clear()

        choices.forEachIndexed { index, choice ->
            val box = ChoiceBoxView(context, null)
            box.tag = index

            // 기존 답변 복원: 인덱스가 아니라 "문자열" 기준
            val rank: Int
            val restored: Boolean
            // Example: answers ["C","A"] give C rank 1 and A rank 2, both restored; every other
            // row shows the next free rank, 3.
            if (answers != null && answers.contains(choice.text)) {
                rank = answers.indexOf(choice.text) + 1
                restored = true
            } else {
                rank = selectedTexts.size + 1
                restored = false
            }

            box.bind(choice, rank, restored) { isSelected ->
                onOptionToggled(box, question, isSelected, callback)
            }
            binding.container.addView(box)
        }

        binding.clear.setOnClickListener { view ->
            onClearClicked(view, question, callback)
        }
        // The clear button is usable only while at least one text is selected.
        binding.clear.isEnabled = selectedTexts.size > 0

        if (rankRequired) {
            // The custom entry is the first answer that is not one of the predefined choices
            val last = selectedTexts.find { !question.question?.choiceTextArray!!.contains(it) }
            val placeholder = question.question?.rankOrderRule?.userInputPlaceHolder
            val customBox = ChoiceBoxView(context, null)
            customBox.setup(
                context,
                placeholder,
                last,
                null,
                ChoiceBoxView.Config.Kind.rank,
                selectionCallBack = { selected -> applyLimit(question, customBox, selected) },
                customInputCallBack = { isChecked, text ->
                    if (isChecked && text != null) {
                        text.isBlank()
                    }
                },
                submitCallBack = { text -> addCustomOption(question, callback, text) }
            )
            binding.container.addView(customBox)
        }
    }

    /**
     * Only a partial-rank rule with a max caps the list, e.g. max 2 with two selected returns
     * false; any other rule allows unlimited picks.
     */
    private fun canSelectMore(rule: KmmRule?): Boolean {
        if (rule?.allowPartialRank == true) {
            val max = rule.partialRankMax?.toInt()
            if (max != null) return selectedTexts.size < max
        }
        return true
    }

    /**
     * Casts every container child, the custom row included, to ChoiceBoxView; selected rows show
     * their list rank, others show the rank the next pick would get.
     */
    private fun refreshBoxes() {
        val count = binding.container.childCount
        for (i in 0 until count) {
            val box = binding.container.getChildAt(i) as ChoiceBoxView
            if (selectedTexts.contains(box.getTextString())) {
                box.setRank(true, selectedTexts.indexOf(box.getTextString()) + 1)
            } else {
                box.setRank(false, selectedTexts.size + 1)
            }
        }
    }

    /**
     * The row stays selectable only while canSelectMore allows another pick.
     */
    private fun applyLimit(question: KmmSurveyQuestion, box: ChoiceBoxView, selected: Boolean) {
        val rule = question.question?.rankOrderRule
        if (canSelectMore(rule)) box.setSelectable(true) else box.setSelectable(false)
    }

    private fun addCustomOption(
        question: KmmSurveyQuestion,
        callback: (KmmSurveyQuestion) -> Unit,
        text: String?
    ) {
        // Keeps the predefined picks, drops any earlier custom text and appends the new one last,
        // e.g. ["A","old"] plus "new" gives ["A","new"].
        if (!text.isNullOrBlank()) {
            val defaults = selectedTexts.filter {
                question.question?.choiceTextArray!!.contains(it)
            }
            selectedTexts = defaults.toMutableList()
            selectedTexts.add(text)
            refreshBoxes()
            question.answers = selectedTexts.toList()
            SurveyDataManager.resolveQuestion(question)
            callback.invoke(question)
            binding.clear.isEnabled = selectedTexts.size > 0
        }
    }

    private fun onOptionToggled(
        box: ChoiceBoxView,
        question: KmmSurveyQuestion,
        isSelected: Boolean,
        callback: (KmmSurveyQuestion) -> Unit
    ) {
        if (readOnly) {
            refreshBoxes()
            return
        }

        if (!isSelected) {
            // 선택 해제 시 현재 박스가 마지막 선택 항목이 아닐 경우 거부
            if (selectedTexts.lastOrNull() != box.getTextString()) {
                refreshBoxes()
                return
            }
            // Removing only the last element keeps ranks 1..n without gaps; from [A,B,C] only C
            // can be unticked, and A or B snap back.
            selectedTexts.remove(box.getTextString()!!)
        } else {
            val rule = question.question?.rankOrderRule
            // Over the limit the tick is rejected and the row is redrawn unselected.
            if (!canSelectMore(rule)) {
                refreshBoxes()
                return
            }
            selectedTexts.add(box.getTextString()!!)
        }

        refreshBoxes()
        // toList stores a copy, so later edits to selectedTexts don't change the saved answers.
        question.answers = selectedTexts.toList()
        SurveyDataManager.resolveQuestion(question)
        callback.invoke(question)
        binding.clear.isEnabled = selectedTexts.size > 0
    }

    /**
     * Clearing resets the question through SurveyDataManager instead of writing an empty answer
     * list, then redraws every row as unselected.
     */
    private fun onClearClicked(view: View, question: KmmSurveyQuestion, callback: (KmmSurveyQuestion) -> Unit) {
        selectedTexts.clear()
        SurveyDataManager.resetQuestion(question)
        callback.invoke(question)
        refreshBoxes()
        binding.clear.isEnabled = false
    }
}
