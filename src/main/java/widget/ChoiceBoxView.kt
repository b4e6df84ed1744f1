package widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import io.lorralor.sharedmodule.R
import model.KmmChoice

/**
 * One answer box of a choice list: an indicator (radio mark or rank number) and the choice text,
 * or an entry field for a custom answer. Tapping the box reports the new selection.
 */
class ChoiceBoxView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    class BoxStyle { enum class Indicator { radioButton } }
    class Config { enum class Kind { rank } }

    private val indicator = TextView(context)
    private val label = TextView(context)
    private var input: EditText? = null
    private var radio = false

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        indicator.gravity = Gravity.CENTER
        addView(indicator, LayoutParams((28 * resources.displayMetrics.density).toInt(), LayoutParams.WRAP_CONTENT))
        addView(label, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        label.setTextColor(context.getColor(R.color.text_header))
        showSelected(false)
    }

    /** A single-choice box: tapping it selects it. */
    fun bindChoice(choice: KmmChoice, style: BoxStyle.Indicator, checked: Boolean, callback: (Boolean) -> Unit) {
        radio = style == BoxStyle.Indicator.radioButton
        label.text = choice.text
        setMultipleChoiceBox(checked)
        setOnClickListener { callback(true) }
    }

    fun setMultipleChoiceBox(checked: Boolean) {
        showSelected(checked)
        indicator.text = if (checked) "●" else "○"
    }

    /** A rank box: tapping it toggles it; a selected box shows its rank. */
    fun bind(choice: KmmChoice, rank: Int, restored: Boolean, callback: (Boolean) -> Unit) {
        label.text = choice.text
        setRank(restored, rank)
        setOnClickListener { callback(!isSelected) }
    }

    fun setRank(selected: Boolean, rank: Int) {
        showSelected(selected)
        indicator.text = if (selected) rank.toString() else ""
    }

    fun getTextString(): String? = input?.text?.toString() ?: label.text?.toString()

    fun setSelectable(selectable: Boolean) {
        isEnabled = selectable
        input?.isEnabled = selectable
    }

    /**
     * A custom-answer box: [previous] is the custom text already given. Tapping the indicator
     * reports selection; editing reports (selected, text); Done or leaving the field submits.
     */
    fun setup(
        context: Context, placeholder: String?, previous: String?, style: BoxStyle.Indicator?, kind: Config.Kind,
        selectionCallBack: (Boolean) -> Unit,
        customInputCallBack: (Boolean, String?) -> Unit,
        submitCallBack: (String?) -> Unit
    ) {
        removeView(label)
        val field = EditText(context)
        field.hint = placeholder
        field.setText(previous)
        field.imeOptions = EditorInfo.IME_ACTION_DONE
        field.isSingleLine = true
        addView(field, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        input = field
        showSelected(!previous.isNullOrBlank())
        indicator.setOnClickListener { selectionCallBack(!isSelected) }
        field.doAfterTextChanged { customInputCallBack(isSelected, it?.toString()) }
        field.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) submitCallBack(field.text.toString())
            false
        }
        field.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) submitCallBack(field.text.toString()) }
    }

    private fun showSelected(selected: Boolean) {
        isSelected = selected
        setBackgroundColor(context.getColor(if (selected) R.color.camera_bar_selected else R.color.camera_bar_unselected))
    }
}
