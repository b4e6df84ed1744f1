/*
 * Decodes a stored JsonObject into a KmmRecording with ParseCloud.json and resumes the
 * continuation with the result. A decoding error is thrown from resumeWithSerializedResult and
 * does not reach the continuation.
 */
package app.cloud

import model.KmmRecording
import kotlinx.serialization.json.JsonObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class SerializeResultAction(
    private val continuation: Continuation<KmmRecording>,
    private val element: JsonObject
) {
    fun resumeWithSerializedResult() {
        continuation.resume(
            ParseCloud.json.decodeFromJsonElement(
                KmmRecording.serializer(),
                this@SerializeResultAction.element
            )
        )
    }
}
