package app.resources

import android.content.Context

object ResourceUtils {
    /** The drawable named [name] in the app's package, 0 when there is none. */
    fun drawableIdOf(context: Context, name: String?): Int =
        name?.let { context.resources.getIdentifier(it, "drawable", context.packageName) } ?: 0
}
