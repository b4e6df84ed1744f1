/*
 * A ConstraintLayout that shows one remote image with a progress indicator. load hands the URL to
 * ImageLoader together with placeholder, success and error lambdas. These route through companion
 * helpers, which post view updates via ViewUtils.postCallback. After either success or error, a
 * tap on the image is bound to open it. On success with requiresRatio, the image's height is tied
 * to its width by the drawable's own aspect ratio.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.richtext.ImageLoader
import app.ui.binding.AttachedImageBinding
import com.google.android.material.progressindicator.CircularProgressIndicator
import io.lorralor.sdk.common.util.ViewUtils

open class MTKAttachedImageView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    companion object {
        private fun onLoadStart(self: MTKAttachedImageView) = self.showProgress()
        private fun onLoadSuccess(self: MTKAttachedImageView, requiresRatio: Boolean, url: String) = self.showLoaded(requiresRatio, url)
        private fun onLoadError(self: MTKAttachedImageView, url: String) = self.showFallback(url)

        private fun openImage(self: MTKAttachedImageView, url: String, it: View) {
            ViewUtils.hapticFeedback(it)
            ViewUtils.openImage(self.context, url)
        }

        /**
         * Example: a 1200×800 drawable gives the ratio "1200:800", so at 300 px wide the image
         * becomes 200 px tall.
         */
        private fun applyAspectRatio(self: MTKAttachedImageView, requiresRatio: Boolean, it: Unit) {
            // The indicator is hidden whether or not a ratio is required; the ratio step is
            // skipped if the view has no drawable.
            self.progressCircular.hide()
            if (!requiresRatio) return

            self.imageView.drawable?.let { drawable ->
                val ratio = "${drawable.intrinsicWidth}:${drawable.intrinsicHeight}"
                self.imageView.layoutParams = (self.imageView.layoutParams as ConstraintLayout.LayoutParams).also {
                    // A height of 0 means match constraints, which dimensionRatio needs to take
                    // effect; reassigning layoutParams makes the view lay out again.
                    it.height = 0
                    it.dimensionRatio = ratio
                }
            }
        }

        private fun hideProgressIndicator(self: MTKAttachedImageView, it: Unit) {
            self.progressCircular.hide()
        }

        private fun showProgressIndicator(self: MTKAttachedImageView, it: Unit) {
            self.progressCircular.visibility = View.VISIBLE
            self.progressCircular.show()
        }
    }

    private lateinit var binding: AttachedImageBinding

    /**
     * Must run before the properties below; imageView and progressCircular fetch their views from
     * binding on each access.
     */
    init {
        binding = AttachedImageBinding.inflate(LayoutInflater.from(context), this, true)
    }

    private val imageLoader = ImageLoader.create(context)
    private val imageView: RoundedImageView get() = binding.imageView
    private val progressCircular: CircularProgressIndicator get() = binding.progressCircular

    fun load(url: String?, requiresRatio: Boolean) {
        // A null or blank URL returns at once and leaves visibility and any earlier image as they
        // were.
        if (url == null || url.isBlank()) return
        visibility = View.VISIBLE

        imageLoader.load(url, imageView, placeholder = {
            onLoadStart(this)
        }, success = {
            onLoadSuccess(this, requiresRatio, url)
        }, error = {
            onLoadError(this, url)
        })
    }

    /**
     * Bound only once loading ends, on success or error, so a failed image still opens its URL
     * when tapped.
     */
    private fun bindClickListener(url: String?) {
        if (url == null) return
        imageView.setOnClickListener { openImage(this, url, it) }
    }

    private fun showLoaded(requiresRatio: Boolean, url: String?) {
        ViewUtils.postCallback { applyAspectRatio(this, requiresRatio, it) }
        bindClickListener(url)
    }

    private fun showFallback(url: String?) {
        ViewUtils.postCallback { hideProgressIndicator(this, it) }
        bindClickListener(url)
    }

    private fun showProgress() {
        ViewUtils.postCallback { showProgressIndicator(this, it) }
    }
}
