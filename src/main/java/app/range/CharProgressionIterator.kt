package app.range

/**
 * An iterator over a progression of values of type `Char`.
 * @property step the number by which the value is incremented on each step.
 */
internal class CharProgressionIterator(first: Char, last: Char, private val step: Int) : CharIterator() {
    private val finalElement = last.code
    /**
     * Empty when the step points away from last; next then equals finalElement, so nextChar
     * throws.
     */
    private var hasNext: Boolean = if (step > 0) first <= last else first >= last
    private var next = if (this.hasNext) first.code else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun nextChar(): Char {
        val value = next
        // Stopping relies on equality with last, which holds only because last is exactly
        // reachable from first.
        if (value == finalElement) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        }
        else {
            next += step
        }
        return value.toChar()
    }
}
