/*
 * Hosts one survey section in one of two layouts: a vertically scrolling RecyclerView, or a
 * ViewPager with swiping turned off. The layout is chosen from presenter.pagingType when
 * onSurveyLoaded runs. onCreate builds the presenter and wires the views. It then either starts a
 * fresh load or rebuilds the UI at once from SurveyDataManager, the saved question id and the
 * saved scroll index. Both adapters share one MediaLoader, and answers flow back through
 * onQuestionAnswered or onPageAnswered, which refresh the title, row status and bottom bar.
 * Confirm actions call presenter.restoreProgress, and outcomes arrive through the
 * SurveyEventListener overrides, which set results and close the screen.
 */
package io.lorralor.sdk.sectionsurvey.ui

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.answer.AnswerCallback
import app.answer.MediaCallback
import app.cloud.QuestionValidator
import app.cloud.SurveyDataManager
import app.display.DisplayMode
import app.keyboard.KeyboardVisibility
import app.media.MediaLoader
import app.recording.RecordingDialog
import app.support.AnswerHints
import app.support.StringResolver
import app.survey.BaseActivity
import app.survey.SurveyEventListener
import app.survey.SurveyPackPresenter
import app.survey.question.SurveyQuestionViewHolder
import app.ui.ConfirmDialogFragment
import app.ui.binding.SurveyPagerBinding
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sdk.sectionsurvey.ui.grid.MtkGridQuestionScrollActivity
import io.lorralor.sharedmodule.R
import java.io.File
import java.util.ArrayList
import model.CalendarEvent
import model.KmmSurveyQuestion
import recording.RecordingDialogFragment
import survey.adapter.SurveyAdapter

/**
 * Shows a survey section either as a vertical list or as one question per page.
 */
class MTKSectionSurveyActivity : BaseActivity(), SurveyEventListener {

    /**
     * Inflated first in onCreate; every other method reads views through it, so none may run
     * before onCreate.
     */
    private lateinit var binding: SurveyPagerBinding
    /**
     * Created in onCreate and holds the shared navigation state (currentSectionId, progressIndex,
     * pagingType, packType). onSaveInstanceState checks isInitialized before touching it.
     */
    private lateinit var presenter: SurveyPackPresenter

    /**
     * Created lazily by bindScrollAdapter and kept for the life of the instance; null while the
     * section is shown in paging mode.
     */
    private var scrollAdapter: SurveyAdapter? = null
    /**
     * Created lazily by bindPagingAdapter; onActivityResult notifies it with a safe call, so it
     * may still be null then.
     */
    private var pagingAdapter: SurveyAdapter? = null

    /**
     * One scroller object reused for every vertical jump in onQuestionFocused; only its target
     * position changes per call.
     */
    private var smoothScroller: RecyclerView.SmoothScroller? = null
    /**
     * Cache for createMediaLoader, so both adapters and every setup call get the same callback
     * object.
     */
    private var callbacks: MediaLoader? = null
    /**
     * A non-null value marks the listener as already attached; setupRecycler uses it to avoid
     * adding a second one.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Guards only setupPager, which both setupViews and onSurveyLoaded call.
     */
    private var initialized: Boolean = false

    /**
     * Public flag; this file clears it when a voice recording dialog is dismissed and sets it
     * through setDialogOpenFlag.
     */
    var dialogOpen: Boolean = false

    /**
     * Asks for confirmation before leaving when answers exist.
     */
    private fun confirmExit() {
        // For a required section, back and toolbar navigation do nothing at all: no dialog is
        // shown and the activity stays open.
        if (isRequired) return

        // With no answers given yet, the screen closes at once without asking.
        if (SurveyDataManager.hasAnyAnswers()) {
            val title = resources.getString(R.string.exit_title)
            val body = resources.getString(R.string.exit_body)

            // Only the confirm listener closes the screen.
            ConfirmDialogFragment().setTitle(title).setBody(body)
                .setConfirmListener { finishFromDialog() }
                .showInActivity(this)
        } else
            finish()
    }

    /**
     * Closes the activity once leaving has been confirmed.
     */
    private fun finishFromDialog() {
        // Goes through the finish override below, so no transition animation plays.
        finish()
    }

    /**
     * Builds the shared media callback used by the adapter.
     */
    private fun createMediaLoader(): MediaLoader {
        // Returns the cached object when one exists. Otherwise it builds a new one and stores it
        // through also, so later calls hand out the same instance.
        return callbacks ?: object : MediaLoader {

            override fun requestPermissions(
                requestCode: Int, permissions: Array<String>?,
                resultCallback: AnswerCallback
            ) {
                // Hands the request and the adapter's result callback straight to
                // requestPermissionsWithCallback.
                requestPermissionsWithCallback(requestCode, permissions, resultCallback)
            }

            override fun playVideo(file: File?) {
                openVideo(file)
            }

            override fun openGridQuestion(question: KmmSurveyQuestion, position: Int) {
                // Grid questions open in their own activity. The question name and adapter
                // position travel as extras, and onActivityResult reads them back under the same
                // request code to refresh that row.
                val intent = Intent(this@MTKSectionSurveyActivity, MtkGridQuestionScrollActivity::class.java)
                intent.putExtra("questionId", question.name)
                intent.putExtra("position", position)
                startActivityForResult(intent, 4997)
            }

            override fun openMediaDialog(
                context: Context?,
                mediaType: String,
                questionId: String?,
                locale: String?,
                file: File?,
                maxDuration: Int,
                callback: MediaCallback
            ) {
                // A missing context, question id or target file ends the request silently; no
                // dialog opens and the callback is never called.
                if (context == null || questionId == null || file == null) {
                    return
                }

                // Only "video" and "voice" are handled; any other media type does nothing.
                if (mediaType == "video") {
                    val recordingDialogFragment = RecordingDialogFragment(questionId, file, maxDuration, locale, callback)

                    // A non-cancelable DialogFragment cannot be dismissed with back or an outside
                    // tap, only through its own controls.
                    recordingDialogFragment.isCancelable = false
                    recordingDialogFragment.show(supportFragmentManager, RecordingDialogFragment.classTag)
                    // Forces the show transaction to run now, so the fragment is attached before
                    // this method returns.
                    supportFragmentManager.executePendingTransactions()
                } else if (mediaType == "voice") {
                    val recordingDialog = RecordingDialog(
                        context, questionId, locale!!,
                        file, maxDuration, callback
                    )

                    recordingDialog.show()
                    // The listener is attached after show and resets dialogOpen whenever the voice
                    // dialog closes.
                    recordingDialog.setOnDismissListener {
                        dialogOpen = false
                    }
                }
            }
        }.also { callbacks = it }
    }

    /**
     * Lazily creates the vertical scroll adapter.
     */
    private fun bindScrollAdapter(): SurveyAdapter {
        // The false flag marks the vertical list; the paging adapter passes true. Each answer
        // reported by this adapter goes to onQuestionAnswered.
        val localAdapter = scrollAdapter ?: SurveyAdapter(this, false,
            createMediaLoader(), permissionHelper
        ) { q, i ->
            onQuestionAnswered(q, i)
        }.also {
            scrollAdapter = it
        }

        // Reference check, so the adapter is only reassigned when it differs. Setting the same
        // adapter again would rebuild every row when onSurveyLoaded runs a second time.
        if (binding.recyclerView.adapter !== localAdapter) {
            binding.recyclerView.adapter = localAdapter
        }
        return localAdapter
    }

    /**
     * Handles vertical-scroll question answering.
     */
    private fun onQuestionAnswered(model: KmmSurveyQuestion, position: Int) {
        // currentSectionId holds the question name, and onSaveInstanceState saves it under
        // "currentQuestionId".
        presenter.currentSectionId = model.name

        // Only video and voice answers force a rebind of their row; other answer types keep the
        // view as it is.
        if (model.text == "video" || model.text == "voice") {
            scrollAdapter?.notifyItemChanged(position)
        }
        // Status color is applied only after data has loaded. The holder is null when the row is
        // off screen, and then the step is skipped.
        if (SurveyDataManager.dataLoaded) {
            val holder = binding.recyclerView.findViewHolderForAdapterPosition(
                position) as SurveyQuestionViewHolder?

            holder?.bindStatusColor(applicationContext, model)
        }
        // Title and bottom bar are recalculated after every answer in scroll mode.
        updateTitle(model)
        updateLayout()
    }

    /**
     * Lazily creates the horizontal paging adapter.
     */
    private fun bindPagingAdapter(): SurveyAdapter {
        // Same lazy pattern as bindScrollAdapter, with the paging flag true and answers routed to
        // onPageAnswered.
        val localAdapter = pagingAdapter ?: SurveyAdapter(this, true,
            createMediaLoader(), permissionHelper
        ) {
            q, i -> onPageAnswered(q, i)
        }.also { pagingAdapter = it }

        // Reassigned only on change, so the pager keeps its current page across repeated loads.
        if (binding.viewPager.adapter !== localAdapter) {
            binding.viewPager.adapter = localAdapter
        }
        return localAdapter
    }

    /**
     * Handles paging-mode question answering.
     */
    private fun onPageAnswered(model: KmmSurveyQuestion, position: Int) {
        presenter.currentSectionId = model.name
        // An answer from a page other than the visible one still updates currentSectionId. The
        // navigation bar and title, however, only follow the page on screen.
        if (binding.viewPager.currentItem == position) {
            if (model.text == "video" || model.text == "voice") {
                pagingAdapter?.notifyItemChanged(position)
            }
            binding.navigationBar.bindSurveyItem(presenter.packType, model)
            updateTitle(model)
        }
    }

    /**
     * Indicates whether the section must be completed before exiting.
     */
    private val isRequired: Boolean
        get() = intent.getBooleanExtra("EXTRA_IS_REQUIRED", false)

    /**
     * Shows the exit confirmation flow when pressing the toolbar back button.
     */
    private fun onNavigationClick() {
        confirmExit()
    }

    /**
     * Restores the title, navigation bar and position after the state was restored.
     */
    private fun onNextAnswered(question: KmmSurveyQuestion?) {
        // Called from onCreate through a posted callback after a restore, once onSurveyLoaded has
        // rebuilt the adapters.
        updateTitle(question)
        binding.navigationBar.bindSurveyItem(presenter.packType, question)

        val uiState = presenter
        // With no stored index, the page is neither moved nor focused; the title and bar still
        // update.
        uiState.progressIndex?.let { index ->
            binding.viewPager.setCurrentItem(index, true)
            // onQuestionFocused may shift the target one step further when an upload is pending.
            onQuestionFocused(index)
        }
        updateLayout()
    }

    /**
     * Tracks whether the soft keyboard is shown.
     */
    private fun updateKeyboardVisibility() {
        // The visible display frame shrinks when the soft keyboard covers part of the window.
        val frame = Rect()

        binding.rootContainer.getWindowVisibleDisplayFrame(frame)
        // A gap of more than 300 between root view height and visible frame height counts as
        // keyboard shown. Example: root 2000, frame 1200 gives 800, so visible; frame 1900 gives
        // 100, so hidden.
        if (binding.rootContainer.rootView.height - (frame.bottom - frame.top) > 300) {
            KeyboardVisibility.setVisible(true)
        } else {
            KeyboardVisibility.setVisible(false)
        }
    }

    /**
     * Shows the reset dialog that clears the current section answers.
     */
    private fun showClearAnswersDialog() {
        // The message is looked up by string name and depends on the layout mode only.
        val message = if (presenter.pagingType == DisplayMode.HORIZONTAL_PAGING) {
            StringResolver.getStringById(
                this,
                "common_survey_msg_previous_answers_deleted_one_question_per_page"
            )
        } else {
            StringResolver.getStringById(
                this,
                "common_survey_msg_previous_answers_deleted_scroll_view"
            )
        }

        // Clearing happens only through the confirm listener; the cancel text just closes the
        // dialog.
        ConfirmDialogFragment()
            .setBody(message)
            .setCancelText(StringResolver.getCancelText(this))
            .setConfirmListener { clearAnswers() }
            .showInActivity(this)
    }

    /**
     * Lets the presenter reset the section once the user has confirmed.
     */
    private fun clearAnswers() {
        // The reset itself is left to presenter.fetchPackData; the activity changes no answers
        // here.
        presenter.fetchPackData()
    }

    /**
     * Moves the paging UI and internal cursor to the selected question.
     * @param position Target question index requested by the UI.
     */
    private fun goToPage(position: Int) {
        // A negative index is ignored, so "previous" on the first page does nothing.
        if (position < 0) return
        // An index at or past the item count is ignored, and so is any index when there is no
        // paging adapter (count 0). Example: with 5 items and page 4 shown, "next" asks for 5, and
        // 5 ≥ 5, so nothing happens.
        if (position >= (pagingAdapter?.itemCount ?: 0)) return

        // Entries that are not SurveyItem stop the move before the pager changes.
        val item = pagingAdapter?.getItemOrNull(position) as? SurveyAdapter.SurveyItem ?: return

        // The pager moves first, then the stored index, the bar and the title follow, so all four
        // agree on the same position.
        binding.viewPager.setCurrentItem(position, true)
        presenter.progressIndex = position
        binding.navigationBar.bindSurveyItem(presenter.packType, item.model)
        // currentSectionId becomes null when the model is not a question.
        presenter.currentSectionId = (item.model as? KmmSurveyQuestion)?.name
        updateTitle(item.model)
    }

    /**
     * Wires the confirm and clear buttons.
     */
    private fun bindButtons() {
        // skipButton submits through onConfirmClicked, and cardLayout opens the clear-answers
        // dialog; both are optional views in the binding.
        binding.skipButton?.setOnClickListener {
            onConfirmClicked()
        }

        binding.cardLayout?.setOnClickListener {
            onBackClicked()
        }
    }

    /**
     * Submits the current answers when the confirm button is tapped.
     */
    private fun onConfirmClicked() {
        // The spinner shown here is hidden again by updateLayout or onQuestionFocused.
        binding.skipButton?.showLoading()
        presenter.restoreProgress()
    }

    /**
     * Requests confirmation before clearing current answers.
     */
    private fun onBackClicked() {
        showClearAnswersDialog()
    }

    /**
     * Performs the view setup used by both vertical and paging modes.
     */
    private fun setupViews() {
        // Runs from onCreate. onSurveyLoaded calls the same helpers again, which is why each
        // helper guards against running twice.
        createMediaLoader()
        setupRecycler()
        setupPager()
        bindButtons()
        setupSmoothScroller()
    }

    /**
     * Applies pager restrictions, one-time.
     */
    private fun setupPager() {
        // The flag makes the navigation callbacks get wired only once per instance.
        if (initialized) return
        initialized = true
        // With swiping off, pages change only through setCurrentItem calls in goToPage,
        // onNextAnswered and onQuestionFocused.
        binding.viewPager.isUserInputEnabled = false

        // The previous-section callback opens the clear dialog. Back and next step the pager by
        // one. Skip either submits or advances, and confirm submits with a spinner.
        binding.navigationBar.setCallbacks(
            prevSectionCallback = { onClearRequested() },
            backCallback = { onPreviousClicked() },
            nextCallBack = { onNextClicked() },
            skipCallback = { item -> onSubmitOrNext(item) },
            confirmCallback = { onSubmitRequested() }
        )
    }

    /**
     * Opens the same clear-answers confirmation used by the header.
     */
    private fun onClearRequested() {
        showClearAnswersDialog()
    }

    /**
     * Submits when the data manager recognizes the item, otherwise advances the pager.
     */
    private fun onSubmitOrNext(item: Any?) {
        // An item known to SurveyDataManager triggers submission; any other item just advances one
        // page through goToPage's range checks.
        if (SurveyDataManager.containsDataObject(item)) {
            presenter.restoreProgress()
        } else {
            goToPage(binding.viewPager.currentItem + 1)
        }
    }

    /**
     * Navigates to the previous paging slide.
     */
    private fun onPreviousClicked() {
        goToPage(binding.viewPager.currentItem - 1)
    }

    /**
     * Navigates to the next paging slide.
     */
    private fun onNextClicked() {
        goToPage(binding.viewPager.currentItem + 1)
    }

    /**
     * Shows the paging bar spinner and submits the answers.
     */
    private fun onSubmitRequested() {
        // The spinner is switched off again in onQuestionFocused and onSurveyLoaded.
        binding.navigationBar.setLoadingSpinner(true)
        presenter.restoreProgress()
    }

    /**
     * Establishes the vertical recycler configuration; the scroll listener is added once.
     */
    private fun setupRecycler() {
        // A layout manager is only created when none is set, so repeated setup keeps the existing
        // one and its scroll position.
        if (binding.recyclerView.layoutManager == null) {
            binding.recyclerView.layoutManager = LinearLayoutManager(this)
        }

        (binding.recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        // Returns before building a second listener, so each scroll end is handled once.
        if (scrollListener != null) {
            return
        }

        scrollListener = object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Work runs only when a scroll comes to rest, not on each intermediate scroll
                // state.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = binding.recyclerView.layoutManager as? LinearLayoutManager
                    if (layoutManager != null) {
                        var firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                        // The last visible row becomes the progress index that onSaveInstanceState
                        // writes out.
                        presenter.progressIndex = lastVisiblePosition

                        // The title follows the first visible row, and only when the list reports
                        // a real position.
                        if (firstVisiblePosition != RecyclerView.NO_POSITION) {
                            val item = scrollAdapter?.getItemOrNull(
                                firstVisiblePosition) as? SurveyAdapter.SurveyItem
                            updateTitle(item?.model)

                            val itemCount = binding.recyclerView.adapter?.itemCount ?: 0
                            // Treats the list as near its end when the first visible row is within
                            // two of the count. Example: with 10 items, first visible 8 gives 10,
                            // and 10 ≤ 10, so the bar refreshes; first visible 7 gives 9, so it
                            // does not.
                            firstVisiblePosition += 2
                            if (itemCount <= firstVisiblePosition) {
                                updateLayout()
                            }
                        }
                    }
                }
            }
        }
        // The listener was assigned just above, so the value is non-null here.
        binding.recyclerView.addOnScrollListener(scrollListener!!)
    }

    /**
     * Initializes the smooth scroll helper once per instance.
     */
    private fun setupSmoothScroller() {
        // The scroller is built once and retargeted on each later use.
        if (smoothScroller != null) return

        // SNAP_TO_START makes a smooth scroll end with the target row's top aligned to the top of
        // the list.
        smoothScroller = object : LinearSmoothScroller(this) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }
    }

    /**
     * Updates the bottom bar of the vertical list.
     */
    private fun updateLayout() {
        // The bottom bar belongs to the vertical list, so paging mode leaves it untouched.
        if (presenter.pagingType == DisplayMode.HORIZONTAL_PAGING) {
            return
        }
        val hasMissingAnswers: Boolean = SurveyDataManager.hasMissingAnswers()
        val canGoBack: Boolean = SurveyDataManager.canGoBack()

        // The bar hides only when the user can neither go back nor has missing answers. Otherwise
        // confirm is shown, and cardLayout is shown only when going back is allowed.
        if (!canGoBack && !hasMissingAnswers) {
            binding.pageContainer?.visibility = View.GONE
        } else {
            binding.pageContainer?.visibility = View.VISIBLE

            this.showConfirmButton()
            binding.cardLayout?.visibility = (if (canGoBack) View.VISIBLE else View.GONE)
        }
        // The confirm spinner is cleared on every path, including when the bar is hidden.
        binding.skipButton?.hideLoading()
        // The confirm button is enabled exactly when hasMissingAnswers returned true; the change
        // is applied after ViewUtils.runAfterDelay rather than at once.
        ViewUtils.runAfterDelay(0.3f) { this.setConfirmEnabled(hasMissingAnswers) }
    }

    /**
     * Enables or disables the confirm action.
     */
    private fun setConfirmEnabled(enabled: Boolean) {
        binding.skipButton?.isEnabled = enabled
    }

    /**
     * Shows the confirm button.
     */
    fun showConfirmButton() {
        binding.skipButton?.visibility = View.VISIBLE
    }

    /**
     * Updates progress title for normal and interview modes.
     */
    fun updateTitle(question: Any?) {
        // The total is read once and used for both the title text and the progress percentage.
        val totalQuestions = SurveyDataManager.countQuestions()

        if (presenter.packType == "interview") {
            // Interview packs hide the title and skip the progress update; without an action bar
            // the method simply returns.
            supportActionBar?.setDisplayShowTitleEnabled(false) ?: return
        } else if (question == null) {
            supportActionBar?.setDisplayShowTitleEnabled(true)
            // With no question, the title reads "1 / total" and the progress indicator keeps its
            // old value.
            binding.navBarLayout.setTitleText("1 / ${totalQuestions}")
        } else {
            // If no nearest question is found, the method returns and the title stays unchanged.
            val nearestQuestion = SurveyDataManager.findNearestQuestion(
                question
            ) ?: return

            supportActionBar?.setDisplayShowTitleEnabled(true)
            binding.navBarLayout.setTitleText("${nearestQuestion.sortOrder} / ${totalQuestions}")

            val answeredQuestions: Int = QuestionValidator.countValidItems()
            // Progress is answered over total, times 100, truncated to an integer. Example: 3
            // valid of 8 gives 37.5, shown as 37.
            binding.navBarLayout.setProgressIndicatorProgress(
                (answeredQuestions / totalQuestions.toFloat() * 100).toInt())

        }
    }

    /**
     * Updates the dialog-open flag.
     */
    fun setDialogOpenFlag(value: Boolean) {
        dialogOpen = value
    }

    /**
     * Any reported error shows its message, clears the completion state and closes the screen.
     */
    override fun onError(error: Throwable) {
        ViewUtils.showToast(this, error.message, true)
        SurveyDataManager.clearCompletion()
        finish()
    }

    /**
     * Hides whichever loading indicator belongs to the current mode.
     */
    override fun onQuestionFocused(position: Int) {
        if (presenter.pagingType == DisplayMode.VERTICAL_SCROLL) {
            binding.skipButton?.hideLoading()
        } else {
            binding.navigationBar.setLoadingSpinner(false)
        }
        var position = position
        binding.skipButton?.hideLoading()
        // A pending upload moves the focus one row past the requested position. Example: a request
        // for 2 focuses 3.
        if (AnswerHints.hasPendingUpload()) {
            position++
        }

        val itemCount = if (presenter.pagingType == DisplayMode.HORIZONTAL_PAGING) {
            binding.viewPager.adapter?.itemCount ?: 0
        } else {
            binding.recyclerView.adapter?.itemCount ?: 0
        }

        // A target outside the current adapter, which can happen after the shift, is ignored
        // without scrolling.
        if (position in  0 until itemCount) {
            if (presenter.pagingType == DisplayMode.HORIZONTAL_PAGING) {
                binding.viewPager.setCurrentItem(position, true)
                binding.viewPager.adapter?.notifyItemChanged(position)
            } else  {
                // The shared scroller is retargeted and started on the list's layout manager, and
                // the row is then rebound.
                smoothScroller?.targetPosition = position
                binding.recyclerView.layoutManager?.startSmoothScroll(smoothScroller)
                binding.recyclerView.adapter?.notifyItemChanged(position)
            }
        }
    }

    override fun onSurveyCompleted(completionId: String) {
        // In-app packs only show a toast and set no result. Other packs return the completion id
        // and pack id with RESULT_OK.
        if (presenter.packType == "inapp") {
            ViewUtils.showToast(this,
                StringResolver.getStringById(this, "common_text_successfully_completed"),
                        true
            )
        } else {
            val resultIntent = Intent()
            resultIntent.putExtra("surveyCompletionId", completionId)
            resultIntent.putExtra("surveyPackId", presenter.packId)
            setResult(RESULT_OK, resultIntent)
        }
        // Both paths clear the completion state and the in-progress marker for this pack before
        // closing.
        SurveyDataManager.clearCompletion()
        SurveyDataManager.removeSectionInProgress(this, presenter.packId)
        finish()
    }

    /**
     * Also called directly from onCreate when state is restored, so everything below must tolerate
     * repeated calls.
     */
    override fun onSurveyLoaded() {
        binding.navigationBar.setLoadingSpinner(false)
        updateLayout()
        updateTitle(null)

        // The section is marked in progress only when the presenter has a section id and the
        // current section has a sequence.
        presenter.sectionId?.let { sectionId ->
            SurveyDataManager.currentSection?.sectionSequence?.let { sequence ->
                SurveyDataManager.markSectionInProgress(this,
                    presenter.packId, sectionId, sequence)
            }
        }

        // These helpers are guarded, so running them again after setupViews adds no duplicate
        // listeners or callbacks.
        createMediaLoader()
        setupRecycler()
        setupPager()
        setupSmoothScroller()
        if (presenter.pagingType == DisplayMode.VERTICAL_SCROLL) {
            // Resets the index to 0. On restore, onCreate overwrites it with the saved value after
            // this call returns.
            presenter.progressIndex = 0

            binding.recyclerView.visibility = View.VISIBLE
            binding.viewPager.visibility = View.GONE
            binding.navigationBar.visibility = View.GONE

            bindScrollAdapter().loadItems()
            binding.navBarLayout.hideLoading()
        } else if (presenter.pagingType == DisplayMode.HORIZONTAL_PAGING) {
            binding.recyclerView.visibility = View.GONE
            binding.viewPager.visibility = View.VISIBLE
            binding.navigationBar.visibility = View.VISIBLE
            // The vertical bottom bar is hidden, since paging mode uses navigationBar instead.
            binding.pageContainer?.visibility = View.GONE

            presenter.progressIndex = 0
            bindPagingAdapter().loadItems()

            // With an upload pending, the bar and title start unbound (null). Otherwise they start
            // on the first data object.
            if (AnswerHints.hasPendingUpload()) {
                binding.navigationBar.bindSurveyItem(presenter.packType, null)
                updateTitle(null)
            } else {
                binding.navigationBar.bindSurveyItem(presenter.packType,
                    SurveyDataManager.getDataObjects()?.firstOrNull()
                )

                updateTitle(SurveyDataManager.getDataObjects()?.firstOrNull())
            }
            binding.navBarLayout.hideLoading()
        }
    }

    override fun showLoading() {
        binding.navBarLayout.showLoading()
    }

    override fun hideLoading() {
        binding.navBarLayout.hideLoading()
    }

    /**
     * Every close from this screen, on any path, runs without a transition animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * A null or empty list still returns RESULT_OK, just without the interview extras.
     */
    override fun onResultsReady(data: List<*>?) {
        val returnIntent = Intent()

        val filtered = data?.takeIf { it.isNotEmpty() }

        filtered?.let {
            returnIntent.putExtra(
                "interview_result_answer",
                it as ArrayList<Any>
            )
            returnIntent.putExtra("interview_result_type", "surveyQuestion")
        }
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful grid result with data is handled; a missing position extra defaults to
        // 0.
        if (requestCode == 4997 && resultCode == RESULT_OK && data != null) {
            val questionId = data.getStringExtra("questionId")
            val position = data.getIntExtra("position", 0)
            val question = SurveyDataManager.findQuestionById(questionId)

            // Both adapters are notified at the same position, and whichever one is null is
            // skipped.
            scrollAdapter?.notifyItemChanged(position)
            pagingAdapter?.notifyItemChanged(position)

            updateLayout()
            if (presenter.pagingType == DisplayMode.HORIZONTAL_PAGING) {
                binding.navigationBar.bindSurveyItem(presenter.packType, question)
            }
            updateTitle(question)
        }
    }

    /**
     * The system back button follows the same rules as the toolbar navigation icon.
     */
    override fun onBackPressed() {
        confirmExit()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The binding has to exist before any other setup, because every helper reads views
        // through it.
        binding = SurveyPagerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.navBarLayout.toolbar)
        binding.navBarLayout.toolbar?.setNavigationOnClickListener {
            onNavigationClick()
        }

        // Required sections lose the navigation icon, matching confirmExit ignoring back presses.
        if (isRequired) {
            binding.navBarLayout.toolbar?.navigationIcon = null
        }
        // The title stays hidden until updateTitle turns it on.
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // The view link is set before loadIntentExtras and setupViews, so presenter calls made
        // during setup can reach this activity.
        presenter = SurveyPackPresenter()
        presenter.view = this
        presenter.loadIntentExtras(intent)
        setupViews()

        // A fresh start shows loading and starts the section load. A restore rebuilds the UI right
        // away from the saved state.
        if (bundle == null) {
            binding.navBarLayout.showLoading()
            presenter.saveSection(null)
        } else {
            // Restore order: section id and question id first, then onSurveyLoaded, then the saved
            // index. Missing index keys read as 0.
            val uiState = presenter
            val currentSection: CalendarEvent? = SurveyDataManager.currentSection
            presenter.sectionId = currentSection?.title
            uiState.currentSectionId = bundle.getString("currentQuestionId")
            onSurveyLoaded()

            uiState.progressIndex = bundle.getInt("currentScrollPosition")
            val nextQuestion = SurveyDataManager.findQuestionById(
                uiState.currentSectionId)
            // Deferred through ViewUtils.postCallback rather than run inline, after the adapters
            // have been bound above.
            ViewUtils.postCallback { onNextAnswered(nextQuestion) }
        }

        // The keyboard state is recomputed on every global layout pass of the root container.
        val onGlobalLayoutListener =
                ViewTreeObserver.OnGlobalLayoutListener { updateKeyboardVisibility() }
        binding.rootContainer.viewTreeObserver?.addOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared keyboard state and lets the presenter tear down after the activity
        // is destroyed.
        KeyboardVisibility.release()
        presenter.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // presenter is lateinit, and reading it before assignment would throw; this check skips
        // saving in that case.
        if (this::presenter.isInitialized) {
            val uiState = presenter
            outState.putString("currentQuestionId", uiState.currentSectionId)
            // A null index writes no key, and onCreate then reads 0 on restore.
            uiState.progressIndex?.let { outState.putInt("currentScrollPosition", it) }
        }
    }

    companion object {

        /**
         * Builds the launch intent with CLEAR_TOP. The pack type falls back to "survey", and
         * optional ids are added only when not null.
         */
        fun createIntent(
            context: Context,
            packType: String?,
            participantId: String? = null,
            surveyPackId: String? = null,
            sectionIdInProgress: String? = null,
            questionId: String? = null,
            scrollType: DisplayMode? = DisplayMode.HORIZONTAL_PAGING,
            isRequired: Boolean = false
        ): Intent {
            val intent = Intent(context, MTKSectionSurveyActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("packType", packType ?: "survey")
            // The display mode is stored as its enum ordinal, an integer, not by name.
            intent.putExtra("EXTRA_SCROLL_TYPE", scrollType?.ordinal!!)

            if (participantId != null) {
                intent.putExtra("EXTRA_PARTICIPANT_ID", participantId)
            }

            if (surveyPackId != null) {
                intent.putExtra("EXTRA_SURVEYPACK_ID", surveyPackId)
            }

            if (sectionIdInProgress != null) {
                intent.putExtra("EXTRA_SURVEY_SECTION_ID_IN_PROGRESS", sectionIdInProgress)
            }

            if (questionId != null) {
                intent.putExtra("EXTRA_SURVEYQUESTION_ID", questionId)
            }
            // The required flag is always written, so isRequired reads an explicit value for
            // intents built here.
            intent.putExtra("EXTRA_IS_REQUIRED", isRequired)
            return intent
        }
    }
}
