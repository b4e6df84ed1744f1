/*
 * Orders ForumComment objects by createdAt, oldest first; other types fail the cast.
 */
package app.cloud

import model.ForumComment

class FirstKeyComparator : Comparator<Any> {
    override fun compare(o1: Any, o2: Any): Int {
        return compareValues((o1 as ForumComment).createdAt, (o2 as ForumComment).createdAt)
    }
}
