package app.cloud

import model.ForumPost

class ReverseSortComparator : Comparator<Any> {
    override fun compare(o: Any, o1: Any): Int {
        // The arguments are swapped, so the highest priority comes first and null comes last. Both
        // must be ForumPost.
        return compareValues((o1 as ForumPost).priority, (o as ForumPost).priority)
    }
}
