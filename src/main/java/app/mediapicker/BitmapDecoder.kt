package app.mediapicker

import android.content.Context
import android.graphics.Bitmap

/** Scales picked images for thumbnails. */
object BitmapDecoder {
    fun resize(context: Context, bitmap: Bitmap, width: Int, height: Int): Bitmap =
        Bitmap.createScaledBitmap(bitmap, width.coerceAtLeast(1), height.coerceAtLeast(1), true)
}
