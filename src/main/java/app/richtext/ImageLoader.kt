/*
 * Declares an image-loading contract and picks its implementation once, when the companion is
 * first initialized, by probing whether the Glide class can be loaded; create then returns a
 * GlideImageLoader or a NoOpImageLoader for the given context. The two-argument load forwards to
 * the full one with empty callbacks.
 */
package app.richtext

import android.content.Context
import android.widget.ImageView
import imageloader.GlideImageLoader
import imageloader.NoOpImageLoader

interface ImageLoader {

    fun load(url: String?, imageView: ImageView) {
        load(url, imageView, {}, {}, {})
    }

    fun load(
        url: String?,
        view: ImageView,
        placeholder: () -> Unit = {},
        error: () -> Unit = {},
        success: () -> Unit = {}
    )

    companion object ImageLoaderFactory {

        private enum class BackendType {
            GLIDE,
            NONE
        }

        // Fixed at companion initialization, so every later create call returns the same backend
        // type.
        private val backend: BackendType =
            when {
                isClassPresent("com.bumptech.glide.Glide")  -> BackendType.GLIDE
                else -> BackendType.NONE
            }

        private fun isClassPresent(className: String): Boolean {
            return try {
                Class.forName(className)
                true
            } catch (_: Throwable) {
                false
            }
        }

        fun create(context: Context): ImageLoader =
            when (backend) {
                BackendType.GLIDE   -> GlideImageLoader(context)
                BackendType.NONE    -> NoOpImageLoader(context)
            }
    }
}
