/*
 * Shows the survey's navigation buttons and chooses which are visible from the current item and
 * its place among SurveyDataManager.dataObjects. The host calls setCallbacks once, which stores
 * five callbacks and wires each button to haptic feedback plus its callback. The host then calls
 * bindSurveyItem for each shown item to set the visibility of the info, skip, next, back and prev
 * views. currentItem keeps the last bound item so that skip can hand it back. A confirm click
 * shows the spinner and hides the confirm button. setLoadingSpinner(false) reverses that, and this
 * class never calls it with false.
 */
package io.lorralor.sdk.sectionsurvey.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.cloud.QuestionValidator
import app.cloud.SurveyDataManager
import app.support.AnswerHints
import app.ui.binding.SurveyNavBarBinding
import io.lorralor.sdk.common.util.ViewUtils
import model.CalendarEvent
import model.KmmSectionAsset
import model.KmmSurveyQuestion
import model.KmmSurveySection

class MTKPageSurveyNavigationBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val binding: SurveyNavBarBinding =
        SurveyNavBarBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Set on every bindSurveyItem call. While it is null, skip clicks call nothing.
     */
    var currentItem: Any? = null
    var prevSection: ((Unit) -> Unit)? = null
    var back: ((Unit) -> Unit)? = null
    /**
     * Skip takes the bound item, unlike the other callbacks, which take Unit.
     */
    var skip: ((Any) -> Unit)? = null
    var next: ((Unit) -> Unit)? = null
    var confirm: ((Unit) -> Unit)? = null

    private fun setInfoVisible(value: Boolean) {
        binding.infoView.visibility = if (value) View.VISIBLE else View.GONE
    }

    private fun setSkipButtonVisible(value: Boolean) {
        binding.skipButton.visibility = if (value) View.VISIBLE else View.GONE
    }

    private fun setNextButtonVisible(value: Boolean) {
        binding.nextButton.visibility = if (value) View.VISIBLE else View.GONE
    }

    private fun setBackButtonVisible(value: Boolean) {
        binding.backButton.visibility = if (value) View.VISIBLE else View.GONE
    }

    private fun setPrevButtonVisible(value: Boolean) {
        binding.prevButton.visibility = if (value) View.VISIBLE else View.GONE
    }

    fun bindSurveyItem(type: String?, item: Any?) {
        // Moving to the previous section needs a sequence above 1 and navigation enabled, and a
        // missing section counts as 0. For example, sequence 2 with navigation on gives true,
        // while sequence 1 gives false.
        val canMoveToPrev = (SurveyDataManager.currentSection?.sectionSequence ?: 0) > 1 && SurveyDataManager.navigationEnabled

        // A null item matches none of the when branches below, so these settings stay in place
        // unless type is interview.
        if(item == null) {
            setInfoVisible(false)
            setSkipButtonVisible(false)
            setNextButtonVisible(true)
            setPrevButtonVisible(canMoveToPrev)
            setBackButtonVisible(false)
        }
        currentItem = item

        // An interview hides all navigation and shows info only for a question that passes
        // validation. The return skips the position logic.
        if (type == "interview") {
            setInfoVisible((item as? KmmSurveyQuestion)?.let { QuestionValidator.isValid(it) } == true)
            setSkipButtonVisible(false)
            setNextButtonVisible(false)
            setPrevButtonVisible(false)
            setBackButtonVisible(false)
            return
        }

        // Position of the item among the section's data objects
        var currentIsFirst = SurveyDataManager.dataObjects?.firstOrNull() == item
                && !AnswerHints.hasPendingUpload()
        // The comparison uses equals. For a non-null item, a null or empty list makes first and
        // last both false, so the item is handled as a middle one.
        var currentIsLast = SurveyDataManager.dataObjects?.lastOrNull() == item
        // Both is true for a single-object run. For example, one data object makes first and last
        // true unless an upload is pending, which clears first. The item itself is compared with
        // the first and last data objects.
        var currentIsBoth = currentIsFirst && currentIsLast

        when (item) {
            is KmmSurveySection -> {
                setInfoVisible(false)
                setSkipButtonVisible(false)
                setNextButtonVisible(true)
                setPrevButtonVisible(canMoveToPrev)
                setBackButtonVisible(false)
            }
            is KmmSectionAsset -> {
                // An asset has no input to validate. Next shows unless the asset is last, and info
                // shows on the last. Prev can show only on the first, and back shows on anything
                // after the first.
                when {
                    currentIsBoth -> {
                        setPrevButtonVisible(canMoveToPrev)
                        setBackButtonVisible(false)
                        setInfoVisible(true)
                        setNextButtonVisible(false)
                    }
                    currentIsFirst -> {
                        setPrevButtonVisible(canMoveToPrev)
                        setBackButtonVisible(false)
                        setInfoVisible(false)
                        setNextButtonVisible(true)
                    }
                    currentIsLast -> {
                        setPrevButtonVisible(false)
                        setBackButtonVisible(true)
                        setInfoVisible(true)
                        setNextButtonVisible(false)
                    }
                    else -> {
                        setPrevButtonVisible(false)
                        setBackButtonVisible(true)
                        setInfoVisible(false)
                        setNextButtonVisible(true)
                    }
                }
                setSkipButtonVisible(false)
            }
            is KmmSurveyQuestion -> {
                // Validity gates forward movement: on the last item it shows info, otherwise it
                // shows next. For example, an invalid middle question shows only back, plus skip
                // when it is not required.
                val isValid = QuestionValidator.isValid(item)
                // Skip appears only for questions that are not required.
                setSkipButtonVisible(!item.required)

                when {
                    currentIsBoth -> {
                        setNextButtonVisible(false)
                        setInfoVisible(isValid)
                        setBackButtonVisible(false)
                        setPrevButtonVisible(canMoveToPrev)
                    }
                    // Last is tested before first here but after it for assets. The order changes
                    // nothing, because the case where both are true is already taken by
                    // currentIsBoth.
                    currentIsLast -> {
                        setNextButtonVisible(false)
                        setInfoVisible(isValid)
                        setBackButtonVisible(true)
                        setPrevButtonVisible(false)
                    }
                    currentIsFirst -> {
                        setNextButtonVisible(isValid)
                        setInfoVisible(false)
                        setBackButtonVisible(false)
                        setPrevButtonVisible(canMoveToPrev)
                    }
                    else -> {
                        setNextButtonVisible(isValid)
                        setInfoVisible(false)
                        setBackButtonVisible(true)
                        setPrevButtonVisible(false)
                    }
                }
            }
        }
    }
    fun setCallbacks(
        prevSectionCallback: (Unit) -> Unit,
        backCallback: (Unit) -> Unit,
        nextCallBack: (Unit) -> Unit,
        skipCallback: (Any) -> Unit,
        confirmCallback: (Unit) -> Unit
    ) {
        this.prevSection = prevSectionCallback
        this.back = backCallback
        this.skip = skipCallback
        this.next = nextCallBack
        this.confirm = confirmCallback

        // Listeners are attached only here, so the buttons do nothing until setCallbacks has run.
        binding.prevButton.setOnClickListener { onPrevSectionClick(it) }
        binding.nextButton.setOnClickListener { onNextClick(it) }
        binding.confirmButton.setOnClickListener { onConfirmClick(it) }
        binding.skipButton.setOnClickListener { onSkipClick(it) }
        binding.backButton.setOnClickListener { onBackClick(it) }
    }

    private fun onPrevSectionClick(view: View) {
        ViewUtils.hapticFeedback(view)
        prevSection?.invoke(Unit)
    }

    private fun onNextClick(view: View) {
        ViewUtils.hapticFeedback(view)
        next?.invoke(Unit)
    }

    private fun onConfirmClick(view: View) {
        ViewUtils.hapticFeedback(view)
        confirm?.invoke(Unit)
        // The spinner is shown after the callback returns. It stays up until
        // setLoadingSpinner(false) is called.
        setLoadingSpinner(true)
    }

    private fun onSkipClick(view: View) {
        ViewUtils.hapticFeedback(view)
        // The bound item is passed so that the host knows which question is being skipped.
        currentItem?.let { skip?.invoke(it) }
    }

    private fun onBackClick(view: View) {
        ViewUtils.hapticFeedback(view)
        back?.invoke(Unit)
    }

    fun setLoadingSpinner(value: Boolean) {
        if (value) {
            binding.spinnerView.visibility = View.VISIBLE
            binding.loadingView.animate()
            binding.confirmButton.visibility = View.GONE
        } else {
            binding.spinnerView.visibility = View.GONE
            binding.confirmButton.visibility = View.VISIBLE
        }
    }
}
