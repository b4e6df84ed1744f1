/*
 * Orders ForumPost objects by priority, highest first, by swapping the arguments.
 */
package app.cloud

import model.ForumPost

class ReverseSortComparator : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        return compareValues((b as ForumPost).priority, (a as ForumPost).priority)
    }
}
