package base

import android.content.Context
import app.cloud.SurveyDataManager
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** Shared presenter work: the context it runs in and the recording upload with its transcription. */
open class BasePresenter {
    private var viewContext: Context? = null

    fun setContext(context: Context) {
        viewContext = context
    }

    /**
     * Uploads the recording at [filePath] as the answer of [questionId] and returns the
     * transcription the server registers for it; null when the upload or the call fails.
     */
    suspend fun requestTranscription(questionId: String, type: String, filePath: String, duration: Double, fallback: String): String? =
        try {
            SurveyDataManager.uploadRecordingAnswer(questionId, type, filePath, duration, "aos", null, null, null)
                ?.get("transcription")?.jsonPrimitive?.contentOrNull ?: fallback
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            null
        }
}
