package app.support

import android.Manifest
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import dialog.PermissionDialog

/**
 * Manages Android permission request workflows and UI feedback for permission handling.
 *
 * Provides utility methods for:
 * - Requesting permissions if not already granted
 * - Building human-readable rationale messages for each permission
 * - Showing a dialog when permissions are denied
 * - Redirecting users to app settings
 */
object PermissionHelper {

    private var appName: String = ""

    /**
     * Used when the caller passes no request code, so results must be matched against this same
     * value.
     */
    private val requestCode: Int = 99921

    /**
     * Verifies if all specified permissions are granted.
     *
     * If any are not granted, it triggers a system permission request dialog.
     *
     * @param requestCode Request code for the request; the default one is used when null.
     * @return True if all permissions are already granted; false if a request was initiated.
     */
    fun checkAndRequestPermissions(
        context: Context?,
        permissions: Array<String>?,
        requestCode: Int?,
    ): Boolean {
        // A null context requests nothing and reports true. An empty array also reports true. A
        // non-null context requires a non-null permissions array.
        context?.let { ctx ->
            if (permissions?.isEmpty() == true) {
                return true
            } else {
                val isPermissionGrantedList = ArrayList<Boolean>()
                for(p in permissions!!) {
                    val isGranted = ContextCompat.checkSelfPermission(ctx, p) == PackageManager.PERMISSION_GRANTED
                    isPermissionGrantedList.add(isGranted)
                }
                if(isPermissionGrantedList.isNotEmpty()) {
                    for(bool in isPermissionGrantedList) {
                        if(!bool) {
                            // The context must be an Activity. The whole array is requested,
                            // already granted entries included, as soon as one denial is found.
                            ActivityCompat.requestPermissions(ctx as Activity, permissions, requestCode ?: this@PermissionHelper.requestCode)
                            return false
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * Constructs a localized rationale message based on the specified permissions.
     * READ_EXTERNAL_STORAGE is left out when WRITE_EXTERNAL_STORAGE is also listed.
     *
     * @param permissionList List of permissions requiring rationale.
     * @return A formatted multi-line string listing each permission and its purpose.
     */
    fun buildRationaleMessage(context: Context, permissionList: List<String>?): String {
        permissionList?.let {
            if (it.isNotEmpty()) {
                val finalString = StringBuilder()
                appName = context.applicationInfo.loadLabel(context.packageManager).toString()
                val mainMsg = String.format(
                    getLocalizedString(context, "android_msg_company_need_permission"),
                    appName
                )
                finalString.append(mainMsg)
                finalString.append("\n\n")

                // Both storage permissions map to the same line below. Dropping READ when WRITE is
                // present keeps that line from printing twice.
                val listWithoutDuplicate = it.toMutableList()
                // Remove READ_EXTERNAL_STORAGE if WRITE_EXTERNAL_STORAGE is included
                if (it.contains(Manifest.permission.READ_EXTERNAL_STORAGE) && it.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    listWithoutDuplicate.remove(Manifest.permission.READ_EXTERNAL_STORAGE)
                }

                for (perm in listWithoutDuplicate) {
                    // Permissions without a case here add no line. A list of only such permissions
                    // gives just the heading.
                    when (perm) {
                        READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE -> {
                            val line = String.format(
                                "• %s : %s\n",
                                getLocalizedString(context, "common_text_nexon_storage_desc"),
                                getLocalizedString(context, "common_msg_android_permission_storage")
                            )
                            finalString.append(line)
                        }

                        BLUETOOTH_CONNECT -> {
                            val line = String.format(
                                "• %s : %s\n",
                                getLocalizedString(context, "common_text_bluetooth"),
                                getLocalizedString(context, "common_msg_android_permission_bluetooth_connect")
                            )
                            finalString.append(line)
                        }

                        ACCESS_COARSE_LOCATION -> {
                            val line = String.format(
                                "• %s : %s\n",
                                getLocalizedString(context, "common_text_location"),
                                getLocalizedString(context, "common_msg_android_permission_location")
                            )
                            finalString.append(line)
                        }

                        CAMERA -> {
                            val line = String.format(
                                "• %s : %s\n",
                                getLocalizedString(context, "common_text_camera"),
                                getLocalizedString(context, "common_msg_android_permission_camera")
                            )
                            finalString.append(line)
                        }

                        RECORD_AUDIO -> {
                            val line = String.format(
                                "• %s : %s\n",
                                getLocalizedString(context, "common_text_microphone"),
                                getLocalizedString(context, "common_msg_android_permission_audio_recording")
                            )
                            finalString.append(line)
                        }
                    }
                }
                return finalString.toString()
            }
        }
        // A null or empty list gives an empty string.
        return ""
    }

    /**
     * Handles results of a permission request on this activity and displays appropriate feedback.
     *
     * If all permissions are granted, it invokes [callback] with `true`; an interrupted request
     * (empty results) invokes it with `false`.
     * If any are denied, shows a dialog with the rationale whose positive action opens the app settings,
     * then invokes [callback] with `false`.
     *
     * @param permissions List of permissions requested.
     * @param grantResults Results from Activity.onRequestPermissionsResult().
     * @param callback Optional callback indicating whether all permissions were granted.
     */
    fun Activity.onRequestPermissionsResult(
        permissions: Array<String>,
        grantResults: IntArray,
        callback: ((Boolean) -> Unit)?,
    ) {
        when {
            // Empty results mean the request was interrupted: a cancellation, with no rationale.
            grantResults.isEmpty() -> callback?.invoke(false)
            grantResults.all { it == PackageManager.PERMISSION_GRANTED } -> {
                callback?.invoke(true)
            }
            else -> {
                // Relies on permissions and grantResults being index-aligned and of equal length,
                // as Android delivers them.
                val notGrantedPermList = permissions
                    .filterIndexed { index, _ -> grantResults[index] != PackageManager.PERMISSION_GRANTED }

                // The rationale lists only the denied permissions. Its positive button leads to
                // this app's settings page.
                PermissionDialog()
                    .message(message = buildRationaleMessage(this, notGrantedPermList))
                    .onPositive { openAppSettings() }
                    .positiveLabelKey("common_text_go_to_set_permissions")
                    .show(this)

                // Called right after the dialog is shown, not after the user responds to it.
                callback?.invoke(false)
            }
        }
    }

    /**
     * Launches system settings page for the current app,
     * allowing the user to manually grant missing permissions.
     */
    fun Activity.openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package URI selects this app's own details page.
        val uri = Uri.fromParts("package", packageName, null)
        // NEW_TASK starts the settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = uri
        startActivity(intent)
    }
}
