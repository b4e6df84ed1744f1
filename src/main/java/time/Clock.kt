package time

/** Wall-clock time in epoch milliseconds. */
object Clock {
    val currentEpoch: Long get() = System.currentTimeMillis()
}
