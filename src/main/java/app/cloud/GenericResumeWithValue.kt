/*
 * Wraps a continuation and a value as a no-argument function that resumes the continuation
 * successfully when called.
 */
package app.cloud

import kotlin.coroutines.Continuation

class GenericResumeWithValue(private val callback: Continuation<Any>, private val value: Any) : () -> Unit {
    override fun invoke() {
        resumeWithValue()
    }

    fun resumeWithValue() {
        callback.resumeWith(Result.success(value))
    }
}
