/*
 * Orders ForumPost objects by createdAt, newest first, by swapping the arguments.
 */
package app.cloud

import model.ForumPost

class ReverseKeyComparator : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        return compareValues((b as ForumPost).createdAt, (a as ForumPost).createdAt)
    }
}
