package app.upload

import app.cloud.AppConfig
import app.cloud.StandInTest
import enums.AppType
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AlwaysOnUploaderTest : StandInTest() {
    private val removed = mutableListOf<String>()
    private val logged = mutableListOf<String>()
    private val uploader = AlwaysOnUploader(3, "/getAlwaysOnUploadUrls", "/completeAlwaysOnUpload", ".jpg",
        { it }, { (it as ByteArray).size.toLong() }, { data, _ -> removed += String(data as ByteArray) })

    @Before
    fun toyUser() {
        AppConfig.appType = AppType.TOY_SDK
        AppConfig.toyToken = "tok-1"
        AppConfig.memberSn = "m-1"
        AppConfig.serviceId = "s-1"
        AppConfig.setLogger { logged += it.toString() }
    }

    @After
    fun restoreLogger() = AppConfig.setLogger(null)

    @Test
    fun uploadsTheNewestItemsThroughPresignedUrlsAndCompletes() {
        (1..5).forEach { uploader.enqueueData("frame-$it".toByteArray()) }
        assertEquals(listOf("frame-1", "frame-2"), removed)

        await { uploader.uploadAlwaysOnData("amds-1", 60_000) }

        val urlRequest = server.requests.single { it.path == "/getAlwaysOnUploadUrls" }
        assertEquals("tok-1", urlRequest.headers["user-code"])
        assertEquals(3, Regex("\\.jpg").findAll(urlRequest.body).count())
        val done = server.objects("AlwaysOnUpload").single()
        assertEquals("amds-1", done["amdsId"]?.jsonPrimitive?.content)
        val files = done["keys"]!!.jsonArray.map { String(server.file(it.jsonPrimitive.content)!!) }
        assertEquals(listOf("frame-3", "frame-4", "frame-5"), files)
        assertTrue(logged.contains("acme: Successfully sent all AlwaysOnDataUpload"))
    }

    @Test
    fun nothingIsSentWithoutAToyToken() {
        AppConfig.toyToken = null
        uploader.enqueueData("frame".toByteArray())
        await { uploader.uploadAlwaysOnData("amds-1", 60_000) }
        assertTrue(server.requests.isEmpty())
    }
}
