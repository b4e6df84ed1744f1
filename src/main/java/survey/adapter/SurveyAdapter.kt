/*
 * Turns survey data objects into a list of rows, one per question or asset, with an optional
 * section row in front, and shows each row in its own holder kind. loadItems fetches the objects
 * on a background coroutine, wraps them in SurveyItem and submits them on the main thread. The
 * diff callback then matches rows by id. getItemViewType maps each row to an integer code, and
 * both onCreateViewHolder and onBindViewHolder switch on that same code, so all three must stay in
 * step. Every holder's interaction callback ends in the single onItemClick lambda.
 */
package survey.adapter

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.cloud.SurveyDataManager
import app.media.MediaLoader
import app.mediapicker.MediaPicker
import app.support.AnswerHints
import app.survey.question.AssetViewHolder
import app.survey.question.ChoiceQuestionViewHolder
import app.survey.question.ConstantSumViewHolder
import app.survey.question.GridViewHolder
import app.survey.question.MediaQuestionHolder
import app.survey.question.MultipleChoiceHolder
import app.survey.question.MultipleChoiceImageViewHolder
import app.survey.question.MultipleChoiceViewHolder
import app.survey.question.PlainHolder
import app.survey.question.ShortAnswerViewHolder
import app.survey.question.SingleChoiceViewHolder
import app.survey.question.SmileyQuestionHolder
import app.survey.question.SurveyQuestionViewHolder
import app.survey.question.TextQuestionViewHolder
import app.survey.question.VideoQuestionHolder
import app.survey.question.VoiceQuestionHolder
import io.lorralor.sharedmodule.SharedColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.KmmSectionAsset
import model.KmmSurveyQuestion
import model.KmmSurveySection

/**
 * The editable flag is handed to each question holder's setLocked when it is created. mediaLoader
 * and mediaPicker are only passed on to the holders that take them. When onItemClick is null,
 * holder interactions have no effect here.
 */
class SurveyAdapter(
    private val activity: Activity,
    private val scrollable: Boolean,
    private val editable: Boolean,
    private val mediaLoader: MediaLoader?,
    private val mediaPicker: MediaPicker?,
    private val onItemClick: ((KmmSurveyQuestion, Int) -> Unit)?
) : ListAdapter<SurveyAdapter.SurveyItem, RecyclerView.ViewHolder>(SurveyDiffCallback()) {
    /**
     * Uses the Default dispatcher, so work launched here is off the main thread, and any UI call
     * must switch to Dispatchers.Main.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Fixes editable to false and requires a non-null mediaPicker, so type-10 media rows always
     * get bound.
     */
    constructor(
        activity: Activity,
        scrollable: Boolean,
        mediaLoader: MediaLoader?,
        mediaPicker: MediaPicker,
        onItemClick: ((KmmSurveyQuestion, Int) -> Unit)?
    ) : this(activity, scrollable, false, mediaLoader, mediaPicker, onItemClick)

    /**
     * For a non-scrollable list, the holder is force-cast to SurveyQuestionViewHolder, which
     * throws for any other type, and its scroll padding is cleared. For a scrollable list, the
     * cast is safe and only question holders are stretched, while other holders pass through
     * unchanged.
     */
    private fun configureHolder(holder: RecyclerView.ViewHolder): RecyclerView.ViewHolder {
        if (!scrollable) {
            val questionHolder = holder as SurveyQuestionViewHolder
            questionHolder.scrollViewer?.setPadding(0, 0, 0, 0)

            // 섹션 홀더가 아닌 경우 배경색 적용
            if (holder !is PlainHolder) {
                // If the holder has no rounded layout, the elvis path returns the same holder
                // without colouring. Either way the caller gets the holder it passed in.
                questionHolder.roundCornerLayoutViewer?.let {
                    it.applyBackgroundColor(activity.getColor(SharedColors.roundCornerBackground))
                }
                    ?: return holder
            }

            return holder
        }

        // The layout params are set back on the root view so the MATCH_PARENT width and height
        // take effect in the next layout pass.
        return (holder as? SurveyQuestionViewHolder)?.apply {
            val layoutParams = getRootView().layoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            getRootView().layoutParams = layoutParams
        } ?: holder
    }

    /**
     * A section is 0, an asset is 1, and a question's code comes from its text field. For example,
     * text "multipleChoice" with a rule whose allowEmptyAnswer is true gives 16, while a missing
     * rule or false gives 3. A null text, an unlisted string or any other model type throws. Codes
     * 2, 11 and 12 are never produced.
     */
    override fun getItemViewType(position: Int): Int = when (val item = getItem(position).model) {
        is KmmSectionAsset -> 1
        is KmmSurveySection -> 0
        is KmmSurveyQuestion -> item.text?.let { type ->
            when (type) {
                "multipleChoice" -> {
                    item.question?.multipleChoiceRule?.let {
                        if (it.allowEmptyAnswer) 16 else 3
                    } ?: 3
                }
                "openEnd" -> 4
                "rankOrder" -> 5
                "range" -> 6
                "likert" -> 7
                "smiley" -> 8
                "grid" -> 9
                "imageUpload" -> 10
                "video" -> 13
                "voice" -> 14
                "fillBlank" -> 15
                "info" -> 17
                else -> throw IllegalArgumentException("Wrong type of file")
            }
        } ?: throw IllegalArgumentException("Wrong type of file")
        else -> throw IllegalArgumentException("Wrong type of file")
    }

    /**
     * Every code that getItemViewType can return has a branch here. A new question type needs a
     * matching code in getItemViewType, here and in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = when (viewType) {
            0 -> configureHolder(PlainHolder.create(parent))
            1 -> configureHolder(AssetViewHolder.create(parent))
            3 -> configureHolder(MultipleChoiceViewHolder.create(parent))
            4 -> configureHolder(ShortAnswerViewHolder.create(parent))
            5 -> configureHolder(MultipleChoiceHolder.create(parent))
            6 -> configureHolder(SingleChoiceViewHolder.create(parent))
            7 -> configureHolder(ChoiceQuestionViewHolder.create(parent))
            8 -> configureHolder(SmileyQuestionHolder.create(parent))
            9 -> configureHolder(GridViewHolder.create(parent))
            10 -> configureHolder(MediaQuestionHolder.create(parent))
            13 -> configureHolder(VideoQuestionHolder.create(parent))
            14 -> configureHolder(VoiceQuestionHolder.create(parent))
            15 -> configureHolder(ConstantSumViewHolder.create(parent))
            16 -> configureHolder(MultipleChoiceImageViewHolder.create(parent))
            17 -> configureHolder(TextQuestionViewHolder.create(parent))
            else -> throw ClassCastException("Unknown viewType $viewType")
        }

        (holder as? SurveyQuestionViewHolder)?.setLocked(editable)
        return holder
    }

    /**
     * If getDataObjects returns null, nothing is submitted and the current list stays as it is.
     * Objects that are neither questions nor assets are dropped. submitList runs on
     * Dispatchers.Main because ListAdapter expects it on the main thread.
     */
    fun loadItems() {
        scope.launch {
            val dataObjects = SurveyDataManager.getDataObjects()

            dataObjects?.let { objects ->
                // 질문과 에셋만 아이템으로 변환
                val items = objects.mapNotNull { model ->
                    when (model) {
                        is KmmSurveyQuestion -> SurveyItem.Question(model)
                        is KmmSectionAsset -> SurveyItem.Asset(model)
                        else -> null
                    }
                }

                // 조건에 따라 section 아이템을 맨 앞에 추가
                val finalItems = if (AnswerHints.hasPendingUpload()) {
                    // This is the only place a Section row, view type 0, is created.
                    // currentSection must be non-null whenever a pending upload is reported, or
                    // the !! throws inside the coroutine.
                    listOf(SurveyItem.Section(SurveyDataManager.currentSection!!)) + items
                } else {
                    items
                }

                // Main 스레드에서 UI 업데이트
                withContext(Dispatchers.Main) {
                    submitList(finalItems)
                }
            }
        }
    }

    // Safe accessor method
    fun getItemOrNull(position: Int): Any? {
        // Returns the SurveyItem wrapper rather than its model. A position outside the current
        // list, or any other throwable from getItem, yields null.
        return try {
            getItem(position)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * The view type is worked out again from the position and the holder is cast to match. If the
     * holder created for a code differs from the one cast here, a ClassCastException follows. Each
     * lambda captures the position as it was at bind time, and that value is what reaches
     * onItemClick.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> (holder as PlainHolder).bindText(
                activity,
                getItem(position).model as KmmSurveySection
            )

            1 -> (holder as AssetViewHolder).bind(
                activity,
                getItem(position).model as KmmSectionAsset
            )

            3 -> (holder as MultipleChoiceViewHolder).bind(
                activity,
                getItem(position).model as KmmSurveyQuestion
            ) { model -> onItemRemove(position, model) }

            4 -> (holder as ShortAnswerViewHolder).bindEditor(
                activity,
                getItem(position).model as KmmSurveyQuestion
            ) { model -> onItemChange(position, model) }

            5 -> (holder as MultipleChoiceHolder).bindSelection(
                activity,
                getItem(position).model as KmmSurveyQuestion
            ) { model -> onItemPress(position, model) }

            6 -> (holder as SingleChoiceViewHolder).bind(
                activity,
                getItem(position).model as KmmSurveyQuestion
            ) { model -> onItemDrop(position, model) }

            7 -> (holder as ChoiceQuestionViewHolder).bind(
                activity,
                getItem(position).model as KmmSurveyQuestion
            ) { model -> onItemSwipe(position, model) }

            8 -> (holder as SmileyQuestionHolder).bind(
                activity,
                getItem(position).model as KmmSurveyQuestion
            ) { model -> onItemUpdate(position, model) }

            // Grid rows get no interaction callback. They receive the media loader and their
            // position instead.
            9 -> (holder as GridViewHolder).bind(
                activity,
                mediaLoader,
                getItem(position).model as KmmSurveyQuestion,
                position
            )

            // With a null mediaPicker the let body is skipped, so a type-10 holder is left showing
            // whatever it last displayed.
            10 -> mediaPicker?.let {
                (holder as MediaQuestionHolder).bind(
                    activity,
                    getItem(position).model as KmmSurveyQuestion,
                    it
                ) { model -> onItemAction(position, model) }
            }

            13 -> (holder as VideoQuestionHolder).bindQuestion(
                activity,
                getItem(position).model as KmmSurveyQuestion,
                mediaLoader
            ) { model -> onItemSelect(position, model) }

            14 -> (holder as VoiceQuestionHolder).bindQuestion(
                activity,
                getItem(position).model as KmmSurveyQuestion,
                mediaLoader
            ) { model -> onItemTap(position, model) }

            15 -> (holder as ConstantSumViewHolder).bind(
                activity,
                getItem(position).model as KmmSurveyQuestion
            ) { model -> onItemReply(position, model) }

            16 -> (holder as MultipleChoiceImageViewHolder).bind(
                activity,
                getItem(position).model as KmmSurveyQuestion
            ) { model -> onItemOpen(position, model) }

            // Info rows, code 17, are bound read-only, with no callback.
            17 -> (holder as TextQuestionViewHolder).bind(
                activity, getItem(position).model as KmmSurveyQuestion
            )
        }
    }

    // Forward the question and its position to the item callback
    private fun onItemAction(position: Int, item: KmmSurveyQuestion) =
        onItemClick?.invoke(item, position)

    /**
     * Each holder kind has its own named forwarder, but all of them reach the same onItemClick
     * with the arguments reordered to (question, position). The receiver can tell the holder kinds
     * apart only from the question itself.
     */
    private fun onItemTap(position: Int, item: KmmSurveyQuestion) =
        onItemClick?.invoke(item, position)

    private fun onItemSelect(position: Int, item: KmmSurveyQuestion) =
        onItemClick?.invoke(item, position)

    private fun onItemChange(position: Int, item: KmmSurveyQuestion) =
        onItemClick?.invoke(item, position)

    private fun onItemRemove(position: Int, item: KmmSurveyQuestion) =
        onItemClick?.invoke(item, position)

    private fun onItemOpen(position: Int, item: KmmSurveyQuestion) =
        onItemClick?.invoke(item, position)

    private fun onItemUpdate(position: Int, item: KmmSurveyQuestion) =
        onItemClick?.invoke(item, position)

    private fun onItemPress(position: Int, item: KmmSurveyQuestion) =
        onItemClick?.invoke(item, position)

    private fun onItemSwipe(position: Int, item: KmmSurveyQuestion) =
        onItemClick?.invoke(item, position)

    private fun onItemDrop(position: Int, item: KmmSurveyQuestion) =
        onItemClick?.invoke(item, position)

    private fun onItemReply(position: Int, item: KmmSurveyQuestion) =
        onItemClick?.invoke(item, position)

    /**
     * Wraps each model together with an id-based key for diffing. Each subclass reads its id with
     * !!, so a model with a null id throws while loadItems builds the list.
     */
    sealed class SurveyItem {
        abstract val model: Any
        abstract val stableKey: String

        // As data classes, two wrappers are equal when their wrapped models are equal.
        data class Question(private val question: KmmSurveyQuestion) : SurveyItem() {
            override val stableKey: String = question.id!!
            override val model: KmmSurveyQuestion = question
        }

        data class Section(private val section: KmmSurveySection) : SurveyItem() {
            override val stableKey: String = section.id!!
            override val model: KmmSurveySection = section
        }

        data class Asset(private val asset: KmmSectionAsset) : SurveyItem() {
            override val stableKey: String = asset.id!!
            override val model: KmmSectionAsset = asset
        }
    }

    /**
     * Rows with the same stableKey count as the same row. If their models differ by equals, the
     * row is rebound in place rather than removed and inserted again. A change that the model's
     * equals does not detect causes no rebind.
     */
    class SurveyDiffCallback : DiffUtil.ItemCallback<SurveyItem>() {
        override fun areItemsTheSame(oldItem: SurveyItem, newItem: SurveyItem): Boolean =
            oldItem.stableKey == newItem.stableKey

        override fun areContentsTheSame(oldItem: SurveyItem, newItem: SurveyItem): Boolean =
            oldItem.model == newItem.model
    }
}
