/*
 * Models a Char sequence from first to last, moving by a non-zero step, and iterates it through
 * CharProgressionIterator. The suppression lets it call the internal getProgressionLastElement.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.range

import kotlin.internal.getProgressionLastElement

/**
 * A progression of values of type `Char`.
 */
public abstract class CharProgression
public constructor(start: Char, endInclusive: Char, step: Int) : Iterable<Char> {
    init {
        if (step == 0) throw IllegalArgumentException("Step must be non-zero.")
        if (step == Int.MIN_VALUE) throw IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")
    }

    public val first: Char = start
    // last is the final reachable code, so 'a' to 'f' with step 2 ends at 'e'.
    public val last: Char = getProgressionLastElement(start.code, endInclusive.code, step).toChar()
    private val step: Int = step

    override public operator fun iterator(): CharIterator = CharProgressionIterator(first, last, step)

    companion object
}
