package app.media

import android.content.Context
import app.answer.AnswerCallback
import app.answer.MediaCallback
import model.KmmSurveyQuestion
import java.io.File

/** What the survey screen does for its question holders: permissions, playback, grid screen, recorders. */
interface MediaLoader {
    fun requestPermissions(requestCode: Int, permissions: Array<String>?, resultCallback: AnswerCallback)
    fun playVideo(file: File?)
    fun openGridQuestion(question: KmmSurveyQuestion, position: Int)
    fun openMediaDialog(
        context: Context?, mediaType: String, questionId: String?, locale: String?,
        file: File?, maxDuration: Int, callback: MediaCallback
    )
}
