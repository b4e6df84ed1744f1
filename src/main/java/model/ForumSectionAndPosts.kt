/*
 * Groups an optional forum section with its posts, each carrying its comments.
 */
package model

data class ForumSectionAndPosts(
    var section: ForumSection? = null,
    var posts: List<ForumPostAndComments>? = null
)
