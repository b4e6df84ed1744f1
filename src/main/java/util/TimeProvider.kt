package util

/** The current time in milliseconds since the epoch. */
class TimeProvider private constructor() {
    val timestamp: Long get() = System.currentTimeMillis()

    companion object {
        private val instance = TimeProvider()
        fun current(): TimeProvider = instance
    }
}
