package app.cloud

import model.ForumPost

class ReverseKeyComparator : Comparator<Any> {
    override fun compare(o: Any, o1: Any): Int {
        // The arguments are swapped on purpose, giving newest first with null createdAt last. Both
        // must be ForumPost.
        return compareValues((o1 as ForumPost).createdAt, (o as ForumPost).createdAt)
    }
}
