/*
 * Resumes a continuation with a stored Throwable unchanged, as a callback that takes no arguments.
 */
package app.cloud

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

internal class FailWithThrowableAction<T>(
    private val continuation: Continuation<T>,
    private val error: Throwable
) {
    fun resumeWithThrowable() {
        continuation.resumeWithException(error)
    }
}
