/*
 * Closed Int range with step 1 whose start and endInclusive read IntProgression's first and last.
 * Any range with first greater than last is empty. All empty ranges are equal and hash to -1,
 * while 1..3 hashes to 31 * 1 + 3 = 34.
 */
package app.range

/**
 * A range of values of type `Int`.
 */
class IntRange(
    start: Int,
    endInclusive: Int,
) : IntProgression(start, endInclusive, 1), ClosedRange<Int> {
    override val start get() = first
    override val endInclusive get() = last

    override fun contains(value: Int): Boolean = first <= value && value <= last

    override fun isEmpty(): Boolean = first > last

    override fun equals(other: Any?): Boolean =
        other is IntRange && (isEmpty() && other.isEmpty() ||
            first == other.first && last == other.last)

    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * first + last)

    override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Int. */
        val EMPTY: IntRange = IntRange(1, 0)
    }
}
