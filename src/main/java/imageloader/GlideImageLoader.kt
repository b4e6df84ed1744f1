package imageloader

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.richtext.ImageLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** Loads images with Glide: placeholder before the request, then success or error. */
class GlideImageLoader(private val context: Context) : ImageLoader {
    override fun load(url: String?, view: ImageView, placeholder: () -> Unit, error: () -> Unit, success: () -> Unit) {
        placeholder()
        Glide.with(context).load(url).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                error()
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                success()
                return false
            }
        }).into(view)
    }
}
