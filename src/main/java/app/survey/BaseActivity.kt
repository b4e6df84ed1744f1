/*
 * Routes activity and permission results to a media picker and then to PermissionHelper, and opens
 * video files through a FileProvider URI. A permission result goes to the picker first, and only
 * results it does not handle reach the callback stored by requestPermissionsWithCallback.
 */
package app.survey

import android.content.Intent
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import app.edgetoedge.EdgeToEdgeActivity
import app.mediapicker.MediaPicker
import app.support.PermissionHelper
import java.io.File

abstract class BaseActivity: EdgeToEdgeActivity() {

    protected val permissionHelper = MediaPicker(this)
    /**
     * Holds only the latest callback, so a second request replaces the first before its result
     * arrives.
     */
    private var permissionCallback: ((Boolean) -> Unit)? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        permissionHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The media picker handles its own permission requests first.
        val result = permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // True means the picker consumed this result, so the stored callback is not invoked.
        if (result) return

        with(PermissionHelper) {
            onRequestPermissionsResult(arrayOf(*permissions), grantResults) {
                permissionCallback?.invoke(it)
            }
        }
    }

    fun openVideo(file: File?) {
        if (file == null) return

        val intent = Intent(Intent.ACTION_VIEW)
        // The authority is the package name plus ".provider" and must match a declared provider,
        // or getUriForFile throws.
        val uri = FileProvider.getUriForFile(this, applicationContext.packageName + ".provider", file)
        intent.setDataAndType(uri, "video/*")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(intent)
    }

    fun requestPermissionsWithCallback(requestCode: Int, permissions: Array<String>?, callBack: (Boolean) -> Unit) {
        permissionCallback = callBack
        // Permissions must be non-null; the callback is stored before the request is made.
        ActivityCompat.requestPermissions(this, permissions!!, requestCode)
    }
}
