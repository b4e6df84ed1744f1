/*
 * Fails a continuation with a fixed "no result" Throwable. The text names an upload call, whatever
 * T is.
 */
package app.cloud

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

internal class NoResultFailAction<T>(
    private val continuation: Continuation<T>
) {
    fun resumeWithNoResult() {
        continuation.resumeWithException(Throwable("makeUserUploadS3Image - no result"))
    }
}
