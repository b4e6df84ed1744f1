package io.lorralor.sdk.sectionsurvey.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import android.content.pm.PackageManager
import android.hardware.Camera
import androidx.fragment.app.DialogFragment
import app.recording.RecordingDialog
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import android.view.ViewGroup
import app.cloud.SurveyDataManager
import app.display.DisplayMode
import io.lorralor.sharedmodule.R
import kotlinx.serialization.json.jsonPrimitive
import model.KmmSurveyQuestion
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaAnswerTest : SurveyHost() {
    private fun question(id: String) = SurveyDataManager.findQuestionById(id)!!

    @Test
    fun uploadsTwoPicturesShowsThemAndDeletesOne() {
        seedMedia()
        val screen = open(DisplayMode.VERTICAL_SCROLL, pack = "pack2").get()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val pictures = (1..2).map { n ->
            val file = File(context.cacheDir, "picture$n.png")
            file.outputStream().use { Bitmap.createBitmap(40 * n, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            screen.item(1).find<View>(R.id.sectionBottom).performClick()
            val pick = shadowOf(screen).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            waitUntil { question("m1").answers?.size == n }
            file
        }
        val uploads = server.objects("UserUpload")
        pictures.forEachIndexed { i, file -> assertArrayEquals(file.readBytes(), server.file(uploads[i]["key"]!!.jsonPrimitive.content)) }
        assertEquals(uploads.map { it["url"]!!.jsonPrimitive.content }, question("m1").answers)
        val thumbnails = screen.item(1).group(R.id.sectionTop)
        assertEquals(2, thumbnails.childCount)

        (thumbnails.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(uploads[1]["url"]!!.jsonPrimitive.content), question("m1").answers)
        assertEquals(1, screen.item(1).group(R.id.sectionTop).childCount)
    }

    private fun permissions(screen: Activity, code: Int, granted: Boolean, vararg names: String) {
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*names)
        screen.onRequestPermissionsResult(code, arrayOf(*names), IntArray(names.size) {
            if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        })
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun recordsPlaysRetriesAndSavesAVoiceAnswer() {
        seedMedia()
        val screen = open(DisplayMode.VERTICAL_SCROLL, pack = "pack2").get()
        screen.item(2).find<View>(R.id.question_primary_button).performClick()
        permissions(screen, 9985, false, Manifest.permission.RECORD_AUDIO)
        assertTrue(ShadowDialog.getLatestDialog().find<TextView>(android.R.id.message).text.contains("Microphone"))
        assertFalse(screen.dialogOpen)

        screen.item(2).find<View>(R.id.question_primary_button).performClick()
        permissions(screen, 9985, true, Manifest.permission.RECORD_AUDIO)
        val dialog = ShadowDialog.getLatestDialog() as RecordingDialog
        val file = File(dialog.getFilePath()!!)
        fun record() {
            dialog.find<View>(R.id.btnStartRecording).performClick()
            waitUntil { dialog.getStatus() == RecordingDialog.RecordingStatus.recording }
            file.writeBytes("voice bytes".encodeToByteArray()) // what the microphone wrote
            dialog.find<View>(R.id.btnStop).performClick()
            waitUntil { dialog.find<View>(R.id.btnSubmit).isEnabled }
        }
        record()
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(200, 0))
        dialog.find<View>(R.id.btnPlay).performClick()
        assertEquals(RecordingDialog.RecordingStatus.playing, dialog.getStatus())
        waitUntil { dialog.getStatus() == RecordingDialog.RecordingStatus.recorded }
        dialog.find<View>(R.id.btnReset).performClick()
        assertFalse(file.exists())
        assertEquals(RecordingDialog.RecordingStatus.ready, dialog.getStatus())

        record()
        dialog.find<View>(R.id.btnSubmit).performClick()
        waitUntil { question("m2").answers != null && !dialog.isShowing }
        val upload = server.objects("UserUpload").single()
        assertEquals("NO TRANSCRIPTION AVAILABLE", upload["transcription"]!!.jsonPrimitive.content)
        assertArrayEquals(file.readBytes(), server.file(upload["key"]!!.jsonPrimitive.content))
        val (said, language, seconds) = question("m2").answers!!
        assertEquals(listOf("NO TRANSCRIPTION AVAILABLE", "ko"), listOf(said, language))
        assertEquals(question("m2").logic!!.getDuration(), (seconds as Double).toInt())
        assertEquals(file.path, question("m2").logic!!.getUrl())

        screen.item(3).find<View>(R.id.question_primary_button).performClick()
        permissions(screen, 9984, true, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        assertEquals(1, screen.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().size)
    }

    @Test
    fun closingTheVoiceDialogDuringTheCountdownStartsNoRecording() {
        seedMedia()
        val screen = open(DisplayMode.VERTICAL_SCROLL, pack = "pack2").get()
        screen.item(2).find<View>(R.id.question_primary_button).performClick()
        permissions(screen, 9985, true, Manifest.permission.RECORD_AUDIO)
        val dialog = ShadowDialog.getLatestDialog() as RecordingDialog
        dialog.find<View>(R.id.btnStartRecording).performClick()
        assertEquals(RecordingDialog.RecordingStatus.readyCount, dialog.getStatus())
        dialog.find<View>(R.id.btnClose).performClick()
        Thread.sleep(3500) // past the three-second countdown
        ShadowLooper.idleMainLooper()
        assertEquals(RecordingDialog.RecordingStatus.readyCount, dialog.getStatus())
    }

    @Test
    fun closingTheVideoDialogDuringTheCountdownStartsNoRecording() {
        seedMedia()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val screen = open(DisplayMode.VERTICAL_SCROLL, pack = "pack2").get()
        screen.item(3).find<View>(R.id.question_primary_button).performClick()
        permissions(screen, 9984, true, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val view = screen.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().requireView()
        ShadowLooper.idleMainLooper()
        view.find<View>(R.id.btnStart).performClick()
        waitUntil { view.text(R.id.statusText) == "3" }
        view.find<View>(R.id.btnClose).performClick()
        Thread.sleep(3500) // past the three-second countdown
        ShadowLooper.idleMainLooper()
        assertFalse(view.find<TextView>(R.id.statusText).text.endsWith("s"))
    }

    @Test
    fun recordsRetakesAndConfirmsAVideoAnswerAndOpensIt() {
        seedMedia()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        val screen = open(DisplayMode.VERTICAL_SCROLL, pack = "pack2").get()
        screen.item(3).find<View>(R.id.question_primary_button).performClick()
        permissions(screen, 9984, true, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val fragment = screen.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        val view = fragment.requireView()
        val file = File(fragment.requireArguments().getString("videoFile")!!)
        ShadowLooper.idleMainLooper()
        view.find<View>(R.id.btnRear).performClick()
        assertTrue(view.find<View>(R.id.btnFront).isEnabled)
        assertFalse(view.find<View>(R.id.btnRear).isEnabled)

        view.find<View>(R.id.btnStart).performClick()
        waitUntil { view.find<View>(R.id.layoutCountdown).visibility == View.GONE && view.find<TextView>(R.id.statusText).text.endsWith("s") }
        file.writeBytes("video bytes".encodeToByteArray()) // what the camera wrote
        waitUntil { view.find<View>(R.id.btnConfirm).isEnabled }
        view.find<View>(R.id.btnNext).performClick()
        assertEquals(file.path, shadowOf(screen).nextStartedActivity.getStringExtra("uriString"))
        view.find<View>(R.id.btnRetake).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(file.exists())
        assertFalse(view.find<View>(R.id.btnConfirm).isEnabled)

        view.find<View>(R.id.btnStart).performClick()
        waitUntil { view.find<TextView>(R.id.statusText).text.endsWith("s") }
        file.writeBytes("video bytes".encodeToByteArray())
        view.find<View>(R.id.btnStart).performClick() // stops early
        waitUntil { view.find<View>(R.id.btnConfirm).isEnabled }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(file.path)), ShadowMediaPlayer.MediaInfo(1500, 0))
        view.find<View>(R.id.btnConfirm).performClick()
        waitUntil { question("m3").answers != null }
        val upload = server.objects("UserUpload").single()
        assertEquals("video", upload["type"]!!.jsonPrimitive.content)
        assertArrayEquals(file.readBytes(), server.file(upload["key"]!!.jsonPrimitive.content))
        assertEquals(listOf(upload["transcription"]!!.jsonPrimitive.content, "en", 1.5), question("m3").answers)
        assertEquals(file.path, question("m3").logic!!.getUrl())

        screen.item(3).find<View>(R.id.video_question_play).performClick()
        val open = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("content://io.lorralor.sharedmodule.provider", open.data.toString().substringBeforeLast("/").substringBeforeLast("/"))
        assertEquals("video/*", open.type)
    }
}
