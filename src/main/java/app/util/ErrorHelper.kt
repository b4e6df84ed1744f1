/*
 * Throws IllegalStateException with the given message; the Nothing return type lets a call stand
 * in any expression.
 */
package app.util

import java.util.concurrent.ConcurrentHashMap

object ErrorHelper {
    private val cache = ConcurrentHashMap<Any, Any>()

    /**
     * 주어진 메시지로 IllegalStateException을 던진다.
     */
    fun fail(message: String = "should not be called"): Nothing {
        throw IllegalStateException(message.toString())
    }
}
