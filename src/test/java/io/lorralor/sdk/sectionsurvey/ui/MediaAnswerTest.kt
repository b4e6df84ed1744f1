package io.lorralor.sdk.sectionsurvey.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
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
}
