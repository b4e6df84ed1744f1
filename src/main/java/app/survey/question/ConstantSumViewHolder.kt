/*
 * Renders a constant-sum question: one numeric field per prefix label in the header layout, and a
 * footer that shows the running sum against the rule's total. bind seeds the values list from
 * saved answers, builds each field and wires its listeners. When a field loses focus, its entry is
 * parsed and written back to values, the footer is refreshed, and the list is pushed to
 * data.answers, SurveyDataManager and the listener. The fields, refreshTotal and the saved answers
 * all share values, and the decimal flag sets each entry's value type.
 */
package app.survey.question

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import app.cloud.SurveyDataManager
import app.ui.binding.EditTextFormBinding
import app.ui.binding.ScrollFormBinding
import app.keyboard.KeyboardVisibility
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sharedmodule.R
import model.KmmSurveyQuestion
import kotlin.math.round

class ConstantSumViewHolder(private val binding: ScrollFormBinding) : SurveyQuestionViewHolder(binding.root) {
    /**
     * One map per prefix, indexed like the panels, with "prefix" and "value" keys; rebuilt on
     * every bind that gets past the null-question check.
     */
    private var values: MutableList<Map<String, Any>> = mutableListOf()
    private var decimal = false

    fun bind(context: Context, data: KmmSurveyQuestion, listener: (KmmSurveyQuestion) -> Unit) {
        bind(data)
        loadMedia()
        bindTitle(context, data)
        // With no question, only the shared header parts are bound, and values, panels and footer
        // keep what the previous bind left.
        if(data.question == null) return
        val rule = data.question?.fillBlankRule
        val prefixes = rule?.prefixes
        val suffixes = rule?.suffixes
        val totalNumber = rule?.totalNumber?.toFloat()
        val answerType = rule?.answerType ?: "number"
        decimal = answerType == "decimal"
        // Saved answers are reused as they are. A zero entry is seeded for each prefix they do
        // not cover: Float 0.0 for decimal and Int 0 otherwise, so refreshTotal can sum them
        // by type.
        data.answers?.let {
            values = it.map { v -> v as Map<String, Any> }.toMutableList()
        } ?: run {
            values.clear()
        }
        // Pads only the tail. With three prefixes and one saved answer, drop(1) yields the last
        // two labels, and each gets a zero entry.
        prefixes?.drop(values.size)?.forEach { label ->
            if(decimal) {
                values.add(mapOf("prefix" to label, "value" to 0.0f))
            } else values.add(mapOf("prefix" to label, "value" to 0))
        }
        // Clearing first stops a rebound holder from stacking a second set of panels.
        binding.headerLayout.removeAllViews()
        ViewUtils.run { binding.headerLayout.addDividers(true, 36) }
        prefixes?.forEachIndexed { index, label ->
            val panel = EditTextFormBinding.inflate(LayoutInflater.from(context))
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            panel.root.layoutParams = lp
            panel.root.tag = index
            panel.editText.tag = index
            binding.headerLayout.addView(panel.root)
            panel.labelText.text = label

            panel.messageText.text = suffixes?.get(index)

            // set value
            val savedValue = values[index]["value"]
            if(savedValue != null) {
                when(savedValue) {
                    is Float -> {
                        if(savedValue > 0) {
                            panel.editText.setText(savedValue.toString())
                        }
                    }
                    is Int -> {
                        if(savedValue > 0) {
                            panel.editText.setText(savedValue.toString())
                        }
                    }
                }
            } else {
                panel.editText.hint = if(decimal) "0.00" else "0"
            }
            // Runs once per panel, and each call sums the whole values list.
            refreshTotal(context, totalNumber)
            if(index < prefixes.size - 1) {
                panel.editText.imeOptions = EditorInfo.IME_ACTION_NEXT
            } else {
                panel.editText.imeOptions = EditorInfo.IME_ACTION_DONE
            }
            panel.editText.setOnEditorActionListener { view, actionId, event ->
                if(actionId == EditorInfo.IME_ACTION_NEXT) {  // Move focus to the next item
                    view?.clearFocus()
                    // Targets child position index + 1, which is the next panel because panels are
                    // added in prefix order after removeAllViews.
                    for(cursor in 0 until binding.headerLayout.childCount) {
                        if(cursor == index + 1) {
                            val childView = binding.headerLayout.getChildAt(cursor)
                            childView.findViewById<EditText>(R.id.evNumber)?.requestFocus()
                            break
                        }
                    }
                } else if(actionId == EditorInfo.IME_ACTION_DONE) {
                    view?.clearFocus()
                    ViewUtils.hideKeyboardFromTextView(context, view)
                }
                // Returning true consumes the action, so the default editor handling does not also
                // run.
                return@setOnEditorActionListener true
            }

            panel.editText.setOnFocusChangeListener { _, hasFocus ->
                if(!hasFocus) {  // Blur (lose focus)
                    val text = panel.editText.text.toString()
                    if (!text.isBlank()) {
                        if (decimal && text.toFloatOrNull() != null) {
                            var newValue = text.toFloat()

                            // Round two decimal places
                            val roundValue = round(newValue * 100) / 100
                            newValue = roundValue.toFloat()
                            values[index] = mapOf(
                                "prefix" to label,
                                "value" to newValue
                            )
                            panel.editText.setText(newValue.toString())
                        } else if (!decimal && text.toIntOrNull() != null) {
                            val newValue = text.toInt()
                            values[index] = mapOf(
                                "prefix" to label,
                                "value" to newValue
                            )
                        }
                    } else {
                        // A cleared field stores a typed zero rather than dropping the entry, so
                        // indexes stay aligned with the panels.
                        if (decimal) {
                            values[index] = mapOf("prefix" to label, "value" to 0f)
                        } else values[index] = mapOf("prefix" to label, "value" to 0)
                    }
                    refreshTotal(context, totalNumber)
                    data.answers = values.toList()
                    SurveyDataManager.resolveQuestion(data)
                    listener?.invoke(data)
                    println(values)
                }
            }
            clearFocusOnDismiss(panel.editText)
        }
    }

    // Drops the field's focus once the observed state turns off
    private fun clearFocusOnDismiss(view: View) {
        // The observer is keyed by this holder and the panel's index tag. Clearing focus here
        // fires the blur listener in bind, which commits the typed value.
        KeyboardVisibility.observe(this to view.tag) { active ->
            if (!active && view.hasFocus()) {
                view.clearFocus()
            }
        }
    }

    /**
     * Sums Float and Int entries as a Double and skips any other type. With a null total, the
     * footer is made visible but its text is left as it was. Example in decimal mode: 1.5 and 2.25
     * with a total of 10 show "3.75  / 10.0". In integer mode, 3 and 4 show "7 / 10". The
     * over-total colour is used only when the sum exceeds the total, so an exact match counts as
     * within.
     */
    fun refreshTotal(context: Context, totalNumber: Float?) {
        binding.footerText.visibility = View.VISIBLE
        totalNumber?.let {
            var sum = 0.0
            values.forEach {
                when(val value = it["value"]) {
                    is Float -> sum += value
                    is Int -> sum += value.toFloat()
                }
            }
            ViewUtils.postCallback {
                // Two decimal places
                sum = Math.rint(sum * 100) / 100
                if(decimal) {
                    binding.footerText.text = sum.toString() + "  / $totalNumber"
                } else {
                    binding.footerText.text = sum.toInt().toString() + " / ${totalNumber.toInt()}"
                }
                if(sum > totalNumber) {
                    binding.footerText.setTextColor(context.getColor(R.color.sum_over_total))
                } else {
                    binding.footerText.setTextColor(context.getColor(R.color.sum_within_total))
                }
            }
        }
    }

    companion object Factory {
        fun create(parent: ViewGroup): ConstantSumViewHolder {
            val binding = ScrollFormBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ConstantSumViewHolder(binding)
        }
    }
}
