package imageloader

import android.content.Context
import android.widget.ImageView
import app.richtext.ImageLoader

/** Used when Glide is absent: loads nothing and reports the load as failed. */
class NoOpImageLoader(@Suppress("UNUSED_PARAMETER") context: Context) : ImageLoader {
    override fun load(url: String?, view: ImageView, placeholder: () -> Unit, error: () -> Unit, success: () -> Unit) {
        error()
    }
}
