/*
 * Shows a media-upload survey question as a row of thumbnails with delete buttons, above a pick
 * area that opens the media picker. A pick runs the upload in a main-thread coroutine. A
 * successful upload adds a one-entry map of returned URL to decoded thumbnail to the question's
 * options, rebuilds the answers from those URLs, reports the question through
 * SurveyDataManager.resolveQuestion and the bound callback, and redraws the row. Deleting reverses
 * this by matching the URL held in each item's view tag. bind must store the question before any
 * delete or upload can change it, since both paths return early while question is null.
 */
package app.survey.question

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.content.res.AppCompatResources
import app.cloud.SurveyDataManager
import app.mediapicker.BitmapDecoder
import app.mediapicker.MediaPicker
import app.mediapicker.PickedMedia
import app.ui.binding.SectionedScrollBinding
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sharedmodule.SharedResources
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import model.KmmSurveyQuestion

class MediaQuestionHolder(val binding: SectionedScrollBinding) : SurveyQuestionViewHolder(binding.root) {

    companion object Factory {

        fun create(parent: ViewGroup): MediaQuestionHolder {
            val binding = SectionedScrollBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return MediaQuestionHolder(binding)
        }

        private fun onMediaClick(holder: MediaQuestionHolder, activity: Activity, mediaPicker: MediaPicker, view: View) {
            holder.openMediaPicker(activity, view, mediaPicker)
        }

        private fun onDeleteClick(holder: MediaQuestionHolder, view: View) {
            val question = holder.question ?: return
            val answer = question.answers ?: return
            // The delete button carries its item's URL as its tag, set in createDeleteButton.
            val deleteUrl = view.tag as String

            // A URL that is no longer in answers makes the click do nothing, so a second tap on
            // the same button before its view is removed changes nothing.
            if (answer.contains(deleteUrl)) {

                // check thumbnail
                val childCount = holder.binding.topLayout.childCount
                for (i in 0 until childCount) {
                    val imageUrl = holder.binding.topLayout.getChildAt(i).tag as String
                    if (imageUrl == deleteUrl) {
                        // Removal is posted rather than done inline, using the child index found
                        // at click time, while answers and options below are updated at once.
                        ViewUtils.postCallback {
                            holder.removeItemAt(i, it)
                        }
                        break
                    }
                }

                question.answers = answer.filter { it != deleteUrl }
                // Each option is a single-entry map keyed by the uploaded URL, so dropping that
                // key removes both the URL and its thumbnail bitmap.
                question.options = question.options.filter { (it as Map<*, *>).keys.first() != deleteUrl }
                SurveyDataManager.resolveQuestion(question)
                holder.callback(question)
            }
        }

        private fun showProgress(activity: Activity, loaded: Long, total: Long) {
            ViewUtils.run { activity.showProgressOverlay(loaded, total) }
            println("progress : $loaded / $total")
        }

        /**
         * No-op default so callback holds a function before bind replaces it.
         */
        private fun onQuestionUpdated(@Suppress("UNUSED_PARAMETER") question: KmmSurveyQuestion) { }
    }

    private var question: KmmSurveyQuestion? = null
    /**
     * The Main dispatcher lets upload coroutines update views directly, and the SupervisorJob
     * keeps one failed launch from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var callback: (KmmSurveyQuestion) -> Unit = ::onQuestionUpdated

    fun bind(activity: Activity, question: KmmSurveyQuestion, mediaPicker: MediaPicker, callback: (KmmSurveyQuestion) -> Unit) {
        bind(question)
        loadMedia()
        bindTitle(activity, question)

        // A question with no question body returns here before question and callback are stored,
        // so the holder keeps any earlier state and gets no thumbnails or pick listener.
        val optionQuestion = question.question ?: return
        this.question = question
        this.callback = callback

        binding.topLayout.removeAllViews()
        // Show thumbnails
        showThumbnails(activity, question)
        binding.bottomLayout.setOnClickListener { onMediaClick(this, activity, mediaPicker, it) }
    }

    private fun createItemLayout(context: Context, thumbnail: Bitmap, imageUrl: String): RelativeLayout {
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Each item is a fixed 100dp square with 2dp left and right margins and 1dp inner padding;
        // its tag is the URL that onDeleteClick matches against.
        layoutParams.width = ViewUtils.dpToPx(context, 100f).toInt()
        layoutParams.height = ViewUtils.dpToPx(context, 100f).toInt()
        layoutParams.setMargins(ViewUtils.dpToPx(context, 2f).toInt(), 0, ViewUtils.dpToPx(context, 2f).toInt(), 0)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1)

        return RelativeLayout(context).apply {
            addView(createThumbnail(context, thumbnail))
            addView(createDeleteButton(context, imageUrl))
            background = AppCompatResources.getDrawable(context, SharedResources.itemBackground)
            setLayoutParams(layoutParams)
            tag = imageUrl
            setPadding(ViewUtils.dpToPx(context, 1f).toInt(), ViewUtils.dpToPx(context, 1f).toInt(), ViewUtils.dpToPx(context, 1f).toInt(), ViewUtils.dpToPx(context, 1f).toInt())
        }
    }

    private fun createDeleteButton(context: Context, imageUrl: String): ImageView {
        return ImageView(context).apply {
            tag = imageUrl
            setImageResource(SharedResources.deleteIcon)
            scaleType = ImageView.ScaleType.CENTER
            setOnClickListener { onDeleteClick(this@MediaQuestionHolder, it) }
        }
    }

    private fun createThumbnail(context: Context, thumbnail: Bitmap): ImageView {
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1)

        val bitmapWidth = thumbnail.width
        val bitmapHeight = thumbnail.height

        return ImageView(context).apply {
            layoutParams = params
            scaleType = ImageView.ScaleType.CENTER
            setImageBitmap(
                if (bitmapWidth == bitmapHeight) {
                    BitmapDecoder.resize(context, thumbnail, 100, 100)
                } else if (bitmapWidth > bitmapHeight) {
                    val height = bitmapHeight * 100 / bitmapWidth
                    BitmapDecoder.resize(context, thumbnail, 100, height)
                } else {
                    val width = bitmapWidth * 100 / bitmapHeight
                    BitmapDecoder.resize(context, thumbnail, width, 100)
                }
            )
        }
    }

    private fun openMediaPicker(activity: Activity, view: View, mediaPicker: MediaPicker) {
        ViewUtils.hapticFeedback(view)
        binding.bottomLayout.showLoading()

        // The result goes to launchUpload, which hides the loading state shown above whether or
        // not anything was picked.
        mediaPicker.pick(
            pickType = MediaPicker.PickType.ALL,
            dimensions = true,
            callback = { pair -> launchUpload(activity, pair) },
        )
    }

    private fun launchUpload(activity: Activity, pair: PickedMedia?) {
        scope.launch {
            // A null pick skips the upload but still reaches hideLoading.
            pair?.let { loadAndSubmit(activity, it) }
            binding.bottomLayout.hideLoading()
        }
    }

    private suspend fun loadAndSubmit(activity: Activity, pickedMedia: PickedMedia) {
        val question = question ?: return
        val options = question.options
        // A failed upload yields null, which listOfNotNull drops; options stay the same but
        // answers are still rebuilt and reported.
        val imageOption = uploadImage(activity, pickedMedia, question)
        question.options = options.plus(listOfNotNull(imageOption))
        // Answers are always the option URLs in option order, so they match the thumbnail row.
        question.answers = question.options.mapNotNull { (it as Map<*, *>).keys.firstOrNull() }

        SurveyDataManager.resolveQuestion(question)
        callback(question)

        // show thumbnails
        showThumbnails(activity, question)
    }

    private suspend fun uploadImage(activity: Activity, pickedMedia: PickedMedia, question: KmmSurveyQuestion): Map<String, Bitmap>? {

        // upload image
        val result = try {
            // index is the 1-based position of the new image: with two options already present it
            // is 3.
            SurveyDataManager.uploadImageAnswer(
                questionId = question.id,
                contentType = pickedMedia.mimeType,
                filePath = pickedMedia.path,
                dimension = pickedMedia.dimensions,
                surveyMetadata = pickedMedia.metadata,
                index = question.options.size + 1,
                progressCallback = { loaded, total -> showProgress(activity, loaded, total) }
            )
        } catch(e: Throwable) {
            // The overlay is detached on every exit: upload failure, a missing URL or thumbnail,
            // or success.
            ViewUtils.run { activity.detachOverlay() }
            return null
        }

        try {
            ViewUtils.run { activity.detachOverlay() }
            // Returns null when the response has no url string or the thumbnail cannot be decoded;
            // otherwise a single-entry map in the same shape options use.
            return mapOf((result?.get("url")?.jsonPrimitive?.contentOrNull ?: return null) to (pickedMedia.decodeThumbnail() ?: return null))
        } catch (e: Throwable) {
            ViewUtils.run { activity.detachOverlay() }
        }

        return null
    }

    /**
     * Options whose first key is not a String or whose first value is not a Bitmap are skipped, so
     * the row can hold fewer items than there are options.
     */
    private fun showThumbnails(context: Context, question: KmmSurveyQuestion) {
        binding.topLayout.removeAllViews()
        question.options.forEach { option ->
            val map = option as Map<*, *>
            (map.values.firstOrNull() as? Bitmap)?.let { bitmap ->
                (map.keys.firstOrNull() as? String)?.let { url ->
                    binding.topLayout.addView(createItemLayout(context, bitmap, url))
                }
            }
        }
    }

    /**
     * The Unit argument is what the postCallback block receives, and it is ignored.
     */
    private fun removeItemAt(index: Int, @Suppress("UNUSED_PARAMETER") unit: Unit) {
        binding.topLayout.removeViewAt(index)
    }
}
