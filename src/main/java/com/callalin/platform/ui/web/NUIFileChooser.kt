/*
 * Opens a file or media picker for a web page and reports the chosen item's Uri as a string. show
 * first asks for camera permission, plus write-storage permission on API 28 and below, and builds
 * the chooser only inside the permission callback. The chooser combines a content picker with
 * optional photo and video capture; photo capture writes into a MediaStore entry that is created
 * in advance. Before launching, appContext is stored and a result callback is registered under
 * REQUEST_FILECHOOSER_EX. That callback deletes the prepared entry unless it became the result,
 * then passes the result, or null, to the listener.
 */
package com.callalin.platform.ui.web

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.callalin.core.toylog.ToyLog
import com.callalin.core.util.NXToastUtil
import com.callalin.core_ktx.core.utils.NXPGooglePlayGamesUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.policy.permission.NUIPermissionRequestCodes
import com.callalin.platform.ui.policy.permission.NUIRequestPermissionInfo
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.interfaces.NUIFileChooserListener
import kr.co.callalin.mdev.android.activity.NPActivityResultManager
import java.util.Date

object NUIFileChooser {
    /**
     * The same code is used to register the result callback and to launch the chooser, so the two
     * must stay equal.
     */
    private const val REQUEST_FILECHOOSER_EX: Int = 10011

    /**
     * Set just before the result callback is registered, and read by that callback to delete an
     * unused photo entry; it keeps the application context after the chooser closes.
     */
    private var appContext: Context? = null

    private fun registerActivityResultCallback(
        photoPath: String?,
        fileChooserListener: NUIFileChooserListener?
    ) {
        NPActivityResultManager.getInstance()
            .registerActivityResultCallback(REQUEST_FILECHOOSER_EX) { requestCode, resultCode, data ->
                // The prepared photo entry is removed when the capture result is not returned.
                if (null != photoPath) {
                    // On RESULT_OK this is the returned data string, or the photo Uri when no data
                    // came back; otherwise it is null. For example, cancelling gives null and a
                    // gallery pick gives a different content Uri, so the entry is deleted in both
                    // cases; a camera capture with no data keeps it.
                    val pickedUri =
                        if (Activity.RESULT_OK == resultCode) (data?.dataString ?: photoPath) else null
                    if (photoPath != pickedUri) {
                        appContext?.contentResolver?.delete(Uri.parse(photoPath), null, null)
                    }
                }

                // Cleanup of the photo entry has already run, so a missing listener only skips the
                // report.
                if (null == fileChooserListener) {
                    return@registerActivityResultCallback
                }

                var callbackResult: String? = null
                // The result is chosen the same way as pickedUri, except that this checks
                // data.data rather than the data string.
                if (Activity.RESULT_OK == resultCode) {
                    if (null != data && null != data.data) {
                        callbackResult = data.dataString
                    } else {
                        callbackResult = photoPath
                    }
                } else {
                    callbackResult = null
                }

                fileChooserListener.onReceiveResult(callbackResult)
            }
    }

    fun show(
        activity: Activity,
        requestPermissionTitle: String?,
        acceptType: String?,
        fileChooserListener: NUIFileChooserListener?
    ) {
        val permissionInfo = NUIRequestPermissionInfo()
        permissionInfo.setTitle(requestPermissionTitle)
        permissionInfo.addPermission(
            Manifest.permission.CAMERA,
            NUILocaleManager.localizedContext(activity.applicationContext).getString(
                R.string.npres_runtime_permission_group_camera_description_2
            )
        )
        // Write-storage permission is requested only up to API 28; from API 29 the photo entry is
        // created through MediaStore.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            permissionInfo.addPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                NUILocaleManager.localizedContext(activity.applicationContext).getString(
                    R.string.npres_runtime_permission_group_read_storage_description_2
                )
            )
        }
        // Everything below runs in the permission result callback, so the chooser opens only after
        // the user has answered.
        NUIRuntimePermission.requestPermissionsInternal(
            activity,
            permissionInfo,
            NUIPermissionRequestCodes.REQUEST_PERMISSIONS_FILE_CHOOSER.getCode(),
            { _, _, grantResults ->
                var acceptType = acceptType
                // A finishing activity cannot start the chooser, so the listener gets null
                // instead.
                if (activity.isFinishing) {
                    if (null != fileChooserListener) {
                        fileChooserListener.onReceiveResult(null)
                    }
                    return@requestPermissionsInternal
                }

                // An empty grant array counts as no answer, and the listener gets null.
                if (grantResults.isEmpty()) {
                    if (null != fileChooserListener) {
                        fileChooserListener.onReceiveResult(null)
                    }
                    return@requestPermissionsInternal
                }

                // If any permission was denied, a toast is shown, with its text depending on
                // isHpePlatform, and the listener gets null.
                if (!NUIRuntimePermission.isGrantsAllPermission(grantResults)) {
                    var toastMessage =
                        NUILocaleManager.localizedContext(activity)
                            .getString(R.string.npres_runtime_permission_short_message_after_deny)

                    if (NXPGooglePlayGamesUtil.isHpePlatform(activity)) {
                        toastMessage =
                            NUILocaleManager.localizedContext(activity)
                                .getString(R.string.npres_common_not_supported_env)
                    }

                    NXToastUtil.show(activity, toastMessage)

                    if (null != fileChooserListener) {
                        fileChooserListener.onReceiveResult(null)
                    }
                    return@requestPermissionsInternal
                }

                ToyLog.dd("FileChooser acceptType: $acceptType")
                if (null == acceptType || acceptType.isEmpty()) {
                    acceptType = "*/*"
                }

                // 카메라, 비디오 콘텐츠 인텐트
                var photoUri: Uri? = null
                val extraIntentArrayList = ArrayList<Intent?>()

                var callbackPhotoPath: String? = null
                if (acceptType.contains("*/*")
                    || acceptType.contains("image")
                ) {
                    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    // The MediaStore entry is created only when a camera app resolves. If the
                    // insert returns null, photo capture is left out and callbackPhotoPath stays
                    // null, so nothing is deleted later.
                    if (takePictureIntent.resolveActivity(activity.packageManager) != null) {
                        photoUri = createPhotoFile(activity.applicationContext)
                    }
                    if (null != photoUri) {
                        callbackPhotoPath = photoUri.toString()
                        // The camera writes into the prepared entry, which is why the result
                        // callback falls back to photoPath when no data Uri returns.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                        extraIntentArrayList.add(takePictureIntent)
                    }
                }
                if (acceptType.contains("*/*")
                    || acceptType.contains("video")
                ) {
                    val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    if (takeVideoIntent.resolveActivity(activity.packageManager) != null) {
                        extraIntentArrayList.add(takeVideoIntent)
                    }
                }
                val extraIntentArray = extraIntentArrayList.toTypedArray()

                val getContentIntent = Intent(Intent.ACTION_GET_CONTENT)
                getContentIntent.setType(acceptType)

                // 카메라, 비디오, 컨텐츠 선택 인텐트
                val mainIntent = Intent(Intent.ACTION_CHOOSER)
                // The content picker is the chooser's main target, and the capture intents appear
                // as extra initial entries.
                mainIntent.putExtra(Intent.EXTRA_INTENT, getContentIntent)
                mainIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntentArray)

                // appContext and the callback must be in place before the chooser starts, because
                // the result is delivered through the registered callback.
                appContext = activity.applicationContext
                registerActivityResultCallback(callbackPhotoPath, fileChooserListener)
                activity.startActivityForResult(mainIntent, REQUEST_FILECHOOSER_EX)
            })
    }


    /**
     * 사진 촬영 결과를 저장할 항목을 MediaStore에 생성하고 그 Uri를 반환합니다.
     */
    private fun createPhotoFile(context: Context): Uri? {
        val resolver = context.contentResolver
        val collection: Uri = if (Build.VERSION.SDK_INT
            >= Build.VERSION_CODES.Q
        ) {
            // From API 29 the primary external volume is named explicitly; older versions use the
            // legacy external images Uri.
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }

        val contentValues = ContentValues()
        // The display name uses the current epoch milliseconds, for example
        // photo_1700000000000.jpg.
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "photo_" + Date().time + ".jpg")
        // Returns null when the insert fails, which makes the caller drop the photo capture
        // option.
        return resolver.insert(collection, contentValues)
    }
}
