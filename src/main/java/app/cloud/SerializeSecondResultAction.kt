/*
 * Decodes a stored JsonObject into a KmmUserImageUpload with ParseCloud.json and resumes the
 * continuation with it. If decoding fails, the exception propagates from
 * resumeWithSerializedPayload and the continuation is not resumed there.
 */
package app.cloud

import model.KmmUserImageUpload
import kotlinx.serialization.json.JsonObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class SerializeSecondResultAction(
    private val continuation: Continuation<KmmUserImageUpload>,
    private val value: JsonObject
) {
    fun resumeWithSerializedPayload() {
        continuation.resume(
            ParseCloud.json.decodeFromJsonElement(
                KmmUserImageUpload.serializer(),
                this@SerializeSecondResultAction.value
            )
        )
    }
}
