/*
 * Pairs one optional forum post with its list of comments.
 */
package model

data class ForumPostAndComments(
    var post: ForumPost?,
    var comments: List<ForumComment>,
)
