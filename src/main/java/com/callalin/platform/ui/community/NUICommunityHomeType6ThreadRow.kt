/*
 * Renders one community thread row. bind fills a label strip, a header chip, the title and the
 * media icons from a thread and a hex ARGB color string, and makes the whole row clickable. The
 * child views are looked up in onFinishInflate, so bind works only after the row is inflated from
 * a layout with those ids.
 */
package com.callalin.platform.ui.community

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.callalin.platform.ui.R
import com.callalin.platform.ui.community.models.NUICommunityThread

internal class NUICommunityHomeType6ThreadRow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * This drawable and the header drawable belong to this row and are recolored on each bind
     * instead of being allocated again.
     */
    private val labelBgDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
    }
    private val headerBgDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        // The header corners are 8dp, converted to pixels with the display density.
        cornerRadius = 8f * resources.displayMetrics.density
    }

    private lateinit var vLabel: View
    private lateinit var tvHeader: TextView
    private lateinit var tvTitle: TextView
    private lateinit var ivVideo: ImageView
    private lateinit var ivPicture: ImageView
    private lateinit var ivSurvey: ImageView

    fun bind(thread: NUICommunityThread, labelColorInfo: Pair<String, String>, subBannerTitle: String, isRandomColor: Boolean, listener: (NUICommunityThread) -> Unit) {
        // The hex string is parsed as a Long because eight digits with a high alpha byte exceed
        // Int, and toInt keeps the low 32 bits. In random mode the alpha byte is replaced:
        // FF728577 becomes 0x66728577 here and 0x1A728577 for the background below.
        val labelColor = labelColorInfo.second.toLong(16).toInt().let {
            if (isRandomColor) it.and(0xffffff).or(0x66000000) else it
        }
        val backgroundColor = labelColorInfo.second.toLong(16).toInt().let {
            if (isRandomColor) it.and(0xffffff).or(0x1a000000) else it
        }
        // In random mode the header text uses the opaque label color over its faint background;
        // otherwise the text is white.
        val headerColor = if (isRandomColor) {
            labelColorInfo.second.toLong(16).toInt()
        } else {
            0xffffffff.toInt()
        }
        labelBgDrawable.setColor(labelColor)
        vLabel.background = labelBgDrawable

        // Falls back to the sub banner title when the board title is null or empty.
        tvHeader.text = thread.boardTitle.takeIf { it.orEmpty().isNotEmpty() } ?: subBannerTitle
        headerBgDrawable.setColor(backgroundColor)
        tvHeader.background = headerBgDrawable
        tvHeader.setTextColor(headerColor)

        tvTitle.text = thread.title

        // A survey thread shows only the survey icon; the picture and video icons appear only for
        // other threads whose count is positive.
        val isSurveyThread = (thread.threadType == "SURVEY")
        ivSurvey.isVisible = isSurveyThread
        ivPicture.isVisible = (isSurveyThread.not() && thread.pictureCount > 0)
        ivVideo.isVisible = (isSurveyThread.not() && thread.videoCount > 0)

        this.setOnClickListener { listener(thread) }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        vLabel = requireViewById(R.id.thread_label)
        tvHeader = requireViewById(R.id.thread_header)
        tvTitle = requireViewById(R.id.thread_title)
        ivVideo = requireViewById(R.id.thread_media_ic_video)
        ivPicture = requireViewById(R.id.thread_media_ic_picture)
        ivSurvey = requireViewById(R.id.thread_media_ic_survey)
    }
}
