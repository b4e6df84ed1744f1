/*
 * Base cell for survey screens: finds the shared title, prompt, hint, status and media views once,
 * then fills them from a section, a section asset or a question. bind dispatches on the item's
 * type; each branch sets the prompt or hint text and stores three media URLs, which loadMedia
 * later reads to show an image or a video. The locked flag, set through setLocked, makes bindPage,
 * bindInfo, loadMedia, bindTitle and bindStatusColor return without touching any view, while
 * question binding still runs. Subclasses reach the title and status views through protected
 * getters.
 */
package app.survey.question

import android.content.Context
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cloud.QuestionValidator
import app.cloud.SurveyDataManager
import app.richtext.RichTextHelper
import app.support.AnswerHints
import app.support.ErrorUtils
import io.lorralor.sdk.common.custom.widget.MTKAttachedImageView
import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout
import io.lorralor.sdk.common.custom.widget.MTKVideoThumbnailView
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sharedmodule.R
import model.KmmSectionAsset
import model.KmmSurveyQuestion
import model.KmmSurveySection

/**
 * RecyclerView.ViewHolder 로 리사이클러뷰의 셀을 구성
 */
abstract class SurveyQuestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val rootView: View = view
    /**
     * The !! means the inflated layout must contain this id, or construction throws a
     * NullPointerException; the scroll view and round-corner layout below may be absent.
     */
    private val titleView: TextView = rootView.findViewById<TextView>(R.id.survey_question_title)!!
    private val promptView: TextView = rootView.findViewById<TextView>(R.id.survey_question_prompt)!!
    private val hintView: TextView = rootView.findViewById<TextView>(R.id.survey_question_hint)!!
    private val statusView: TextView = rootView.findViewById<TextView>(R.id.survey_question_status)!!
    private val imageView: MTKAttachedImageView = rootView.findViewById<MTKAttachedImageView>(R.id.attached_image_view)!!
    private val videoView: MTKVideoThumbnailView = rootView.findViewById<MTKVideoThumbnailView>(R.id.attached_video_view)!!
    private val scrollView: ScrollView? = rootView.findViewById<ScrollView>(R.id.survey_view)

    private val roundCornerLayout: MTKRoundCornerLayout? = rootView.findViewById<MTKRoundCornerLayout>(R.id.survey_question_root)

    /**
     * Set by the bind methods and read only by loadMedia, so loadMedia must run after bind to show
     * the current item's media.
     */
    private var imageUrl: String? = null
    private var thumbnailUrl: String? = null
    private var videoUrl: String? = null

    private var locked = false

    private fun loadImage(url: String) {
        imageView.load(url, true)
    }

    /**
     * A grid question takes its prompt and media from its first grid entry; the hint is hidden in
     * both branches.
     */
    private fun bindSurveyQuestion(question: KmmSurveyQuestion?) {
        val gridQuestions = question?.gridQuestions
        if (gridQuestions != null) {
            val gridQuestion = gridQuestions[0]
            RichTextHelper.bind(promptView, gridQuestion.text)
            imageUrl = ErrorUtils.stripAdminPrefix(gridQuestion.attachedImageURL)
            thumbnailUrl = ErrorUtils.stripAdminPrefix(gridQuestion.attachedVideoURL)
            videoUrl = ErrorUtils.stripAdminPrefix(gridQuestion.attachedVideoThumbnailURL)
        } else {
            RichTextHelper.bind(promptView, question?.question?.text)
            imageUrl = ErrorUtils.stripAdminPrefix(question?.question?.attachedImageURL)
            thumbnailUrl = ErrorUtils.stripAdminPrefix(question?.question?.attachedVideoURL)
            videoUrl = ErrorUtils.stripAdminPrefix(question?.question?.attachedVideoThumbnailURL)
        }
        hintView.visibility = View.GONE
    }

    /**
     * A page asset hides the prompt, title and status and shows its description in the hint.
     */
    private fun bindPage(asset: KmmSectionAsset?) {
        if (locked) {
            return
        }
        promptView.visibility = View.GONE
        titleView.visibility = View.GONE
        statusView.visibility = View.GONE

        RichTextHelper.bind(hintView, asset?.desc)
        hintView.visibility = View.VISIBLE

        imageUrl = ErrorUtils.stripAdminPrefix(asset?.attachedImageURL)
        thumbnailUrl = ErrorUtils.stripAdminPrefix(asset?.attachedVideoURL)
        videoUrl = ErrorUtils.stripAdminPrefix(asset?.attachedVideoThumbnailURL)
    }

    /**
     * A section shows its title alias in the prompt and its description alias in the hint.
     */
    private fun bindInfo(section: KmmSurveySection?) {
        if (locked) {
            return
        }
        promptView.text = section?.titleAlias
        RichTextHelper.bind(hintView, section?.descAlias)
        hintView.visibility = View.VISIBLE
        titleView.visibility = View.GONE
        statusView.visibility = View.GONE

        imageUrl = ErrorUtils.stripAdminPrefix(section?.attachedImageURL)
        thumbnailUrl = ErrorUtils.stripAdminPrefix(section?.attachedVideoURL)
        videoUrl = ErrorUtils.stripAdminPrefix(section?.attachedVideoThumbnailURL)
    }

    protected val statusViewer: TextView
        get() = statusView
    val roundCornerLayoutViewer: MTKRoundCornerLayout?
        get() = roundCornerLayout
    protected val titleViewer: TextView
        get() = titleView
    val scrollViewer: ScrollView?
        get() = scrollView

    fun getRootView(): View { return rootView }

    fun loadMedia() {
        if (locked) {
            return
        }
        // Media is hidden only when both URLs are null; a blank but non-null URL goes to the else
        // branch and is skipped there.
        if (imageUrl == null && thumbnailUrl == null) {
            imageView.visibility = View.GONE
            videoView.visibility = View.GONE
        } else {
            imageUrl?.let { url ->
                ViewUtils.run { url.runIfNotBlank { loadImage(it) } }
            }
            thumbnailUrl
                ?.takeIf { it.isNotBlank() }
                ?.let { thumbnail ->
                    val preview = videoUrl
                    // With thumbnailUrl "x" and videoUrl "p", showThumbnail("p", "x") runs; with
                    // videoUrl blank, setVideoUrl("x") runs instead.
                    if (!preview.isNullOrBlank()) {
                        videoView.showThumbnail(preview, thumbnail)
                    } else {
                        videoView.setVideoUrl(thumbnail)
                    }
                }
        }
    }

    fun setLocked(value: Boolean) {
        locked = value
    }

    val isLocked: Boolean
        get() = locked

    /**
     * Any item that is not a section or an asset is cast to KmmSurveyQuestion, so a null or other
     * item makes the cast throw.
     */
    fun bind(item: Any?) {
        when (item) {
            is KmmSurveySection -> {
                bindInfo(item)
            }
            is KmmSectionAsset -> {
                bindPage(item)
            }
            else -> {
                bindSurveyQuestion(item as KmmSurveyQuestion)
            }
        }
        scrollView?.isVerticalScrollBarEnabled = false
    }

    /**
     * - 질문 제목 설정
     * - 답변 상태 설정
     */
    fun bindTitle(context: Context, question: KmmSurveyQuestion?) {
        if (locked) {
            return
        }
        // The optional suffix is added only when required is exactly false; a null or true value
        // adds none, which leaves a trailing space in the title.
        var required = ""
        if (question?.required == false) {
            required = "(" + context.resources.getString(R.string.survey_optional) + ")"
        }

        val title: String = (context.resources.getString(R.string.survey_question_prefix)
                + " " + SurveyDataManager.getQuestionTitle(question) + " " + required)
        titleView.text = title

        // A question whose text is "info" gets the fixed info title instead of the numbered one.
        if (question?.text == "info") {
            titleView.text = context.getString(R.string.survey_info_title)
        }

        statusView.visibility = View.VISIBLE
        bindStatusColor(context, question)
        statusView.text = AnswerHints.getAnswerHint(context, question)
    }



    /**
     * 답변 상태에 따라 텍스트 색상 설정.
     */
    fun bindStatusColor(context: Context, question: KmmSurveyQuestion?) {
        if (locked) {
            return
        }
        // The warning color is used only after SurveyDataManager reports data loaded and the
        // validator rejects the question.
        val color = if (SurveyDataManager.dataLoaded && !QuestionValidator.isValid(question)) {
            R.color.survey_status_warning
        } else {
            R.color.survey_status_normal
        }
        statusView.setTextColor(context.getColor(color))
    }
}
