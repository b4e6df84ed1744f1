@file:JvmName("NXPCoroutineExtensions")

package com.callalin.core_ktx.core.extensions

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** Resumes only a continuation that is still active, so a late second answer is dropped. */
fun <T> CancellableContinuation<T>.safeResume(value: T) {
    if (isActive) {
        resume(value)
    }
}
