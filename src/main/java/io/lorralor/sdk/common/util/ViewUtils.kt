/*
 * Collects shared view helpers: toasts and delayed work posted to the main looper, keyboard
 * hiding, dp conversion, divider and tint setup, and media path lookup. View capture turns a view
 * into JPEG bytes. It uses PixelCopy on a background HandlerThread for a SurfaceView and draws
 * onto a Canvas for any other view. A full-screen progress overlay is found in an activity's
 * content view by its tag, then updated or created by showProgressOverlay and removed by
 * detachOverlay. Haptic feedback is gated by a flag read from shared preferences.
 */
package io.lorralor.sdk.common.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.HapticFeedbackConstants
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.children
import app.ui.PercentProgressLayout
import java.io.ByteArrayOutputStream

internal object ViewUtils {
    var lastUrl: String? = null
        private set

    @JvmStatic
    fun showToast(context: Context, text: String?, isLong: Boolean) {
        text?.takeIf {
            it.isNotEmpty()
        }?.also {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, it, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    private fun toJpegBytes(bitmap: Bitmap): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // Quality 20 on the 0 to 100 JPEG scale gives small, lossy output.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 20, byteArrayOutputStream)
        return byteArrayOutputStream.toByteArray()
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float {
        // Scales by densityDpi over the 160 dpi baseline; on a 480 dpi screen the factor is 3, so
        // 10 dp gives 30 px.
        val density = context.resources.displayMetrics.densityDpi
        return (dp * (density.toFloat() / DisplayMetrics.DENSITY_DEFAULT))
    }

    @JvmStatic
    fun hideKeyboard(context: Context?, view: View?) {
        // A null context, or a service that is not an InputMethodManager, makes this a no-op.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    @JvmStatic
    fun createTintFilter(color: Int): ColorFilter? {
        // SRC_ATOP paints the colour only where the source already has pixels, keeping their
        // alpha, so only the drawn shape is tinted.
        return BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)
    }

    @JvmStatic
    fun getFilePath(context: Context, contentUri: Uri?): String? {
        if (contentUri == null) return null

        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor: Cursor? = context.contentResolver.query(contentUri, proj, null, null, null)
        return if (cursor != null) {
            cursor.use {
                // getColumnIndexOrThrow throws if the provider has no such column; an empty result
                // gives null, and use closes the cursor either way.
                val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                if (cursor.moveToFirst()) cursor.getString(column_index) else null
            }
        } else null
    }

    /**
     * Whitespace-only strings count as blank, so "  " returns null without running block.
     */
    fun <T> String.runIfNotBlank(block: (String) -> T): T? = if (!isBlank()) block(this) else null

    fun LinearLayout.addDividers(isVertical: Boolean, dividerSize: Int) {
        // Dividers go only between children, not before the first child or after the last one.
        showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        val verticalDrawable = GradientDrawable().also {
            it.setColor(Color.TRANSPARENT)
            // LinearLayout takes the drawable's intrinsic height as the gap in a vertical layout
            // and its width in a horizontal one, so dividerSize is set on that axis.
            if (isVertical) it.setSize(20, dividerSize)
            else it.setSize(dividerSize, 20)
        }
        dividerDrawable = verticalDrawable
    }

    fun postCallback(callback: (Unit) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            callback(Unit)
        }
    }

    @JvmStatic
    fun runAfterDelay(delay: Float, code: () -> Unit) {
        // The delay is in seconds as a float, so 1.5f becomes 1500 ms.
        Handler(Looper.getMainLooper()).postDelayed({ code() }, (delay * 1000).toLong())
    }

    @JvmStatic
    fun runAfterDelaySeconds(delay: Long, code: () -> Unit) {
        val handler = Handler(Looper.getMainLooper())
        // The delay is in whole seconds, so 2 becomes 2000 ms.
        handler.postDelayed({ code() }, delay * 1000)
    }

    @JvmStatic
    fun openImage(context: Context, imageUrl: String?) {
        // A null URL opens nothing.
        imageUrl?.let {
            MTKImageActivity.start(context, it)
        }
    }

    fun Activity.showProgressOverlay(currentValue: Long, totalValue: Long) = runOnUiThread {
        val head = findViewById<ViewGroup>(android.R.id.content)!!
        // 111234 is the tag that marks the progress overlay
        (head.children.firstOrNull { it.tag == 111234 } as? PercentProgressLayout)?.run {
            setProgress(currentValue, totalValue)
            return@runOnUiThread
        }

        // When there is no overlay yet, a finished count such as 100 of 100 creates none.
        if (currentValue == totalValue) return@runOnUiThread

        val overlay = PercentProgressLayout(this).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT
            )
        }

        // The overlay is built and added to the layout on the UI thread.
        head.addView(overlay)
        overlay.setProgress(currentValue, totalValue)
    }

    fun captureView(view: View, onSuccess: (ByteArray?) -> Unit) {
        // SurfaceView content is rendered on a separate surface that View.draw does not capture,
        // so it needs PixelCopy.
        if (view is SurfaceView) {
            copySurfaceBitmap(view, onSuccess)
            return
        }
        // A zero-sized view produces no bytes, and in that case onSuccess is not called.
        captureViewBytes(view)?.also(onSuccess)
    }

    private fun copySurfaceBitmap(surfaceView: SurfaceView, onSuccess: (ByteArray?) -> Unit) {
        // PixelCopy exists from API 24; below that nothing is captured and onSuccess is not
        // called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val outBitmap = Bitmap.createBitmap(surfaceView.width, surfaceView.height, Bitmap.Config.ARGB_8888)
            // PixelCopy delivers its result on this thread's looper, so onSuccess runs off the
            // main thread; the thread is quit once a result or an error arrives.
            val handlerThread = HandlerThread("PixelCopier")
            handlerThread.start()

            try {
                PixelCopy.request(surfaceView, outBitmap, { result ->
                    if (result == PixelCopy.SUCCESS) {
                        onSuccess.invoke(toJpegBytes(outBitmap))
                    } else {
                        onSuccess.invoke(null)
                    }
                    handlerThread.quitSafely()
                }, Handler(handlerThread.looper))
            } catch (ex: IllegalArgumentException) {
                onSuccess.invoke(null)
                handlerThread.quitSafely()
            }
        }
    }

    fun captureViewBytes(view: View): ByteArray? {
        captureBitmap(view)?.also {
            return toJpegBytes(it)
        }
        return null
    }

    fun captureBitmap(view: View): Bitmap? {
        // Bitmap.createBitmap throws for a zero width or height, which a view has before layout,
        // so such views return null.
        if(view.width == 0 || view.height == 0) return null
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also {
            val canvas = Canvas(it)
            view.draw(canvas)
        }
    }

    fun hapticFeedback(view: View?) {
        // Skipped when the preference is off or the view is null.
        if (isHapticEnabled(view?.context)) view?.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
    }

    fun Context.findActivity(): Activity? {
        // Walks the wrapper chain through baseContext until it reaches an Activity, returning null
        // for a context that is neither.
        if (this is Activity) {
            return this
        }

        if (this is ContextWrapper) {
            return this.baseContext.findActivity()
        }

        return null
    }

    fun isHapticEnabled(context: Context?): Boolean {
        val prefs = context?.getSharedPreferences("haptic_feedback", Context.MODE_PRIVATE)
        // A missing context or an unset key both count as enabled.
        return prefs?.getBoolean("haptic_feedback", true) ?: true
    }

    fun hideKeyboardFromTextView(context: Context, view: TextView?) {
        // Unlike hideKeyboard, this cast is unchecked and needs the input method service to be
        // present.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    fun Activity.detachOverlay() {
        val head = findViewById<ViewGroup>(android.R.id.content)!!
        (head.children.firstOrNull { it.tag == 111234 } as? PercentProgressLayout)?.also { overlay ->
            postCallback {
                // Removal is posted to the main looper instead of done inline, so it runs after
                // the current message finishes.
                head.removeView(overlay)
            }
        }
    }
}
