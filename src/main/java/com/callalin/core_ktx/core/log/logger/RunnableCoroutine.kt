/*
 * A suspend action that the fixed-rate coroutine scheduler runs.
 */
package com.callalin.core_ktx.core.log.logger

/**
 * @suppress
 */
fun interface RunnableCoroutine {
  suspend fun run()
}
