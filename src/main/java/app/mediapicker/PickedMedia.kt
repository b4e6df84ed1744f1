package app.mediapicker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import java.io.File

/** One image or video chosen in the gallery. */
class PickedMedia(private val context: Context, val uri: Uri, val type: MediaType) {

    enum class MediaType { IMAGE, VIDEO }

    val mimeType: String? get() = context.contentResolver.getType(uri)

    /** A local file with the media: the file itself for a file URI, else a copy in the cache. */
    val path: String by lazy {
        uri.path?.takeIf { uri.scheme == "file" } ?: File(context.cacheDir, "picked_" + System.currentTimeMillis()).also { copy ->
            context.contentResolver.openInputStream(uri)?.use { input -> copy.outputStream().use { input.copyTo(it) } }
        }.path
    }

    /** Width and height of an image; null for a video or an unreadable image. */
    val dimensions: List<Int>? get() {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        return if (bounds.outWidth > 0) listOf(bounds.outWidth, bounds.outHeight) else null
    }

    /** The image's EXIF camera and date fields that are set. */
    val metadata: Map<String, Any>? get() = try {
        val exif = ExifInterface(path)
        listOf(ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_DATETIME)
            .mapNotNull { tag -> exif.getAttribute(tag)?.let { tag to it } }.toMap()
    } catch (e: Exception) {
        null
    }

    /** The image scaled down to at most about [maxSide] px a side; null when it can't be read. */
    fun decodeThumbnail(maxSide: Int = 512): Bitmap? = try {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= maxSide || bounds.outHeight / (sample * 2) >= maxSide) sample *= 2
        context.contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        }
    } catch (e: Exception) {
        null
    }
}
