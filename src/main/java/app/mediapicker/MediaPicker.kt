package app.mediapicker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

/**
 * Opens the gallery for an image or a video and hands the choice to the callback (null when
 * cancelled). Reading the media needs the storage/media permission, asked for first when missing.
 * The Activity forwards its onActivityResult and onRequestPermissionsResult here.
 */
class MediaPicker(private val activity: Activity) {

    enum class PickType(val mimeTypes: Array<String>) { ALL(arrayOf("image/*", "video/*")) }

    private var pending: Pair<PickType, (PickedMedia?) -> Unit>? = null

    private val permissions: Array<String>
        get() = if (Build.VERSION.SDK_INT >= 33) arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    /** [dimensions]: the caller reads the image size from the thumbnail. */
    fun pick(pickType: PickType, dimensions: Boolean, callback: (PickedMedia?) -> Unit) {
        pending = pickType to callback
        val missing = permissions.filter { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) openGallery(pickType) else activity.requestPermissions(missing.toTypedArray(), REQUEST_PERMISSION)
    }

    private fun openGallery(pickType: PickType) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_MIME_TYPES, pickType.mimeTypes)
        activity.startActivityForResult(intent, REQUEST_PICK)
    }

    /** True when the result was the picker's own request. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_PERMISSION) return false
        val (pickType, callback) = pending ?: return true
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) openGallery(pickType)
        else { pending = null; callback(null) }
        return true
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_PICK) return
        val callback = pending?.second ?: return
        pending = null
        val uri = data?.data.takeIf { resultCode == Activity.RESULT_OK } ?: return callback(null)
        val mime = activity.contentResolver.getType(uri) ?: ""
        callback(PickedMedia(activity, uri, if (mime.startsWith("video")) PickedMedia.MediaType.VIDEO else PickedMedia.MediaType.IMAGE))
    }

    companion object {
        const val REQUEST_PICK = 9301
        const val REQUEST_PERMISSION = 9302
    }
}
