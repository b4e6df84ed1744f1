/*
 * Keeps an in-memory cache of forum sections, each holding its posts and each post's comments, and
 * calls the backend to read and change them. Loading runs top-down: fetchForumSections replaces
 * the whole cache, fetchForumPosts fills one section and fetchForumComments fills one post, each
 * merging server results into the cached list. Each create, like, edit and delete call builds a
 * parameter map that skips null arguments. It sends the map as a Parse cloud function or an HTTP
 * request depending on AppConfig.appType, decodes the returned object and patches the matching
 * cache entry. Cache changes published through setEntries fire onChanged so observers can redraw.
 */
package app.cloud

import enums.AppType
import types.ResponseType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import model.ForumAttachedFile
import model.ForumComment
import model.ForumPost
import model.ForumPostAndComments
import model.ForumSection
import model.ForumSectionAndPosts
import model.KmmCampaign
import model.KmmCampaignParticipant
import upload.ProgressCallback
import app.support.UploadService

object ForumRepository {
    /** Called on every cache change. */
    var onChanged: (() -> Unit)? = null

    /**
     * The list itself is swapped as a whole by setEntries, but the update helpers reuse and mutate
     * the ForumSectionAndPosts and ForumPostAndComments objects inside it. A list obtained earlier
     * through getEntries therefore sees those edits too.
     */
    private var entries: List<ForumSectionAndPosts> = emptyList()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Each fetched section gets a fresh entry built from the section alone, so loading sections
     * drops every post and comment cached before; a null list clears the cache.
     */
    private fun setPosts(sections: List<ForumSection>?) {
        val entries = sections?.map { section ->
            ForumSectionAndPosts(section = section)
        }
        setEntries(entries)
    }

    /**
     * Stores the fetched posts of one section, each starting with an empty comment list. When the
     * section is already cached, its post list is replaced outright, so comments loaded earlier
     * are dropped; posts rejected by isOwnComment are left out in both branches. A null section
     * does nothing.
     */
    private fun upsertPost(cachedSection: ForumSection?, posts: List<ForumPost>) {
        if (cachedSection == null) return
        val next = entries.toMutableList()
        val index = next.indexOfFirst { it.section?.objectId == cachedSection.objectId }
        if (index > -1) {
            val entry = next[index]
            // mapNotNull with a null branch acts as a filter. In a private section holding one
            // post by the current user and one by someone else, only the current user's post and
            // any post without a participant remain.
            entry.posts = posts.mapNotNull {
                if (isOwnComment(cachedSection, it)) {
                    ForumPostAndComments(
                        post = it, comments = emptyList()
                    )
                } else {
                    null
                }
            }
            next[index] = entry
            setEntries(next.toList())
            return
        }
        // A section seen for the first time is added with its fetched posts, filtered the same way.
        next.add(
            ForumSectionAndPosts(
                section = cachedSection,
                posts = posts.filter { isOwnComment(cachedSection, it) }.map {
                    ForumPostAndComments(
                        post = it, comments = emptyList()
                    )
                },
            )
        )
        setEntries(next.toList())
    }

    /**
     * Replaces the cached copy of one post, found by objectId inside cachedSection or, when that
     * is null, inside toPost.section. Comments are replaced only when toComments has at least one
     * element, so passing null keeps the cached comments. An unknown post or section adds nothing,
     * but the list is still republished and onChanged still fires.
     */
    private fun updateComment(
        cachedSection: ForumSection?, toPost: ForumPost?, toComments: List<ForumComment>?,
    ) {
        // Without any section to scope the search no entry can match, so the call returns before
        // touching the cache.
        if (toPost == null || (cachedSection == null && toPost.section == null)) return
        val scoped = cachedSection ?: toPost.section
        val next = entries.map { entry ->
            if (entry.section?.objectId == scoped?.objectId) {
                val posts = entry.posts?.map { entryPost ->
                    if (entryPost.post?.objectId == toPost.objectId) {
                        // An empty list is treated like null here, so this method can never clear
                        // a post's comments.
                        if (!toComments.isNullOrEmpty()) entryPost.comments = toComments
                        entryPost.post = toPost
                    }
                    entryPost
                }
                entry.posts = posts
            }
            entry
        }
        setEntries(next)
    }

    /**
     * Drops one post, matched by objectId, from the section named by cachedSection or by the
     * post's own section; other sections are left as they are. An unknown post leaves the list
     * unchanged, though onChanged still fires.
     */
    private fun removeComment(
        cachedSection: ForumSection?,
        toPost: ForumPost?,
    ) {
        if (toPost == null || (cachedSection == null && toPost.section == null)) return
        val scoped = cachedSection ?: toPost.section
        val next = entries.map { entry ->
            if (entry.section?.objectId == scoped?.objectId) {
                val posts = entry.posts?.filter {
                    it.post?.objectId != toPost.objectId
                }
                entry.posts = posts
            }
            entry
        }
        setEntries(next)
    }

    /**
     * Adds a new post at the end of its cached section with no comments. Only an existing entry is
     * extended, so if the section is not cached nothing is added. When cachedSection is given it
     * also replaces the entry's section object, keeping the section fields the server returned. No
     * duplicate check is made.
     */
    private fun appendComment(cachedSection: ForumSection?, toPost: ForumPost?) {
        if (toPost == null || (cachedSection == null && toPost.section == null)) return
        val scoped = cachedSection ?: toPost.section
        val next = entries.map { entry ->
            if (entry.section?.objectId == scoped?.objectId) {
                val posts = (entry.posts ?: emptyList()) + ForumPostAndComments(
                    post = toPost, comments = emptyList()
                )
                cachedSection?.let { entry.section = it }
                entry.posts = posts
            }
            entry
        }
        setEntries(next)
    }

    /**
     * Orders the comments of a post so that every reply follows the top-level comment it belongs to.
     */
    fun buildReplyTree(cachedSection: ForumSection?, toPost: ForumPost?): List<ForumComment>? {
        if (cachedSection == null || toPost == null) return null
        // Works on the post's cached comments sorted oldest first, so top-level comments and each
        // reply group both come out in creation order.
        val replies = getRepliesFor(cachedSection, toPost).sortedBy { it.createdAt }
        val repliesMap = LinkedHashMap<String, List<ForumComment>>()
        // Each comment is traced up its originalComment chain to a top-level comment. Top-level
        // comments, and replies whose chain reaches a comment missing from the list (findRootReply
        // returns null), stay in grouped. Other replies move into repliesMap under their root's
        // objectId, keeping insertion order.
        val grouped = replies.mapNotNull { reply ->
            val root = findRootReply(reply, replies)
            if (root?.objectId != reply.objectId && root != null) {
                val current = repliesMap[root.objectId]
                // The originalComment check below always holds on this path, because a comment
                // without originalComment is its own root and never gets here.
                if (current != null) {
                    repliesMap[root.objectId!!] = current + reply
                } else if (reply.originalComment != null) {
                    repliesMap[root.objectId!!] = listOf(reply)
                }
                return@mapNotNull null
            }
            reply
        }
        val result = grouped.toMutableList()
        // Each reply group is inserted right after its root. Example: sorted comments A, B, r1
        // (reply to A), r2 (reply to r1) give grouped [A, B] and repliesMap {A: [r1, r2]}, so the
        // result is [A, r1, r2, B].
        for ((originalId, reps) in repliesMap) {
            // The root is always present in result: findRootReply only returns a comment from the
            // list whose originalComment is null, and such a comment is kept in grouped.
            val index = result.indexOfFirst { it.objectId == originalId }
            result.addAll(index + 1, reps)
        }
        return result.toList()
    }

    /**
     * Swaps in a server copy of one comment, matched by objectId, inside the given section and
     * post. Comments are never added or removed, so an id that is not cached changes nothing. Any
     * null argument returns without touching the cache or firing onChanged.
     */
    fun replaceReply(
        sectionId: String?,
        postId: String?,
        reply: ForumComment?,
    ) {
        if (postId == null || sectionId == null || reply == null) return
        val next = entries.map { entry ->
            if (entry.section?.objectId == sectionId) {
                val posts = entry.posts?.map { item ->
                    if (item.post?.objectId == postId) {
                        item.comments = item.comments.map {
                            if (reply.objectId == it.objectId) reply else it
                        }
                    }
                    item
                }
                entry.posts = posts
            }
            entry
        }
        setEntries(next)
    }

    /**
     * Stores the fetched comments of one post. If section and post are both cached, the post's
     * comment list is replaced. If only the section is cached, the post is appended with these
     * comments. If the section is missing, a new entry holding just this post is added. Unlike
     * updateComment, an empty list does replace the cached comments here.
     */
    private fun upsertComment(
        cachedSection: ForumSection?,
        toPost: ForumPost?,
        comments: List<ForumComment>,
    ) {
        if (cachedSection == null || toPost == null) return
        val next = entries.toMutableList()
        val index = next.indexOfFirst { it.section?.objectId == cachedSection.objectId }
        if (index > -1) {
            val entry = next[index]
            val posts = entry.posts?.toMutableList() ?: mutableListOf()

            val commentIndex = posts.indexOfFirst { it.post?.objectId == toPost.objectId }
            if (commentIndex > -1) {
                val comment = posts[commentIndex]
                comment.comments = comments
                posts[commentIndex] = comment
            } else {
                posts += ForumPostAndComments(
                    post = toPost, comments = comments
                )
            }

            entry.posts = posts.toList()
            next[index] = entry
            setEntries(next.toList())
            return
        }

        val appended = ForumSectionAndPosts(
            section = cachedSection,
            posts = listOf(
                ForumPostAndComments(
                    post = toPost, comments = comments
                )
            ),
        )
        next.add(appended)
        setEntries(next.toList())
    }

    private fun getEntries(): List<ForumSectionAndPosts> = entries

    /**
     * Publishes a new cache; null becomes an empty list. onChanged is invoked directly on the
     * calling thread, so from the suspend methods it runs in whatever coroutine context the caller
     * used.
     */
    private fun setEntries(next: List<ForumSectionAndPosts>?) {
        entries = next ?: emptyList()
        onChanged?.invoke()
    }

    /**
     * Looks up a cached post by section id and post id; the result is null when the section id is
     * null or nothing matches.
     */
    fun getCommentById(sectionId: String?, postId: String?): ForumPost? {
        return findCommentEntry(sectionId, postId)?.post
    }

    fun listCommentsOf(cachedSection: ForumSection?): List<ForumPost>? {
        return listComments(cachedSection?.objectId)
    }

    /**
     * Returns the cached posts of a section, skipping wrappers that hold no post; the result is
     * null when the section is not cached.
     */
    fun listComments(sectionId: String?): List<ForumPost>? {
        return findEntryComments(sectionId)?.mapNotNull { it.post }
    }

    /**
     * Returns the cached section whose objectId equals sectionId, or null.
     */
    fun findPost(sectionId: String?): ForumSection? {
        return findEntryByPostId(sectionId)?.section
    }

    fun listSections(): List<ForumSection> {
        return getEntries().mapNotNull { it.section }
    }

    /**
     * The second sort is stable, so pinned posts come first and each group keeps the newest-first
     * order of the first sort. Example: unpinned P1 from day 3, pinned P2 from day 1 and unpinned
     * P3 from day 2 give P2, P1, P3.
     */
    fun sortedPosts(cachedSection: ForumSection?): List<ForumPost>? {
        if (cachedSection == null) return null
        return findEntryComments(cachedSection.objectId)
            ?.mapNotNull { it.post }
            ?.sortedByDescending { it.createdAt }
            ?.sortedByDescending { it.isPinned }
    }

    /**
     * The campaign argument takes priority over the participant's own campaign; with neither, or
     * with no participant, the result is false. Only when additionalFeature contains
     * "DiscussionBoard" are the participant's disabledFeatures checked for "forum"; any other
     * campaign returns true.
     */
    fun canShowDiscussion(campaign: KmmCampaign?, forum: KmmCampaignParticipant?): Boolean {
        if (forum == null) return false
        val current = campaign ?: forum.campaign ?: return false
        if (current.additionalFeature?.contains("DiscussionBoard") == true) {
            return forum.disabledFeatures?.contains("forum") != true
        }
        return true
    }

    /**
     * True unless the participant's disabledFeatures contains "forum"; a null participant or a
     * null list gives true.
     */
    fun isNotForum(forum: KmmCampaignParticipant?): Boolean {
        val shouldHideDiscussion = forum?.disabledFeatures?.contains("forum") == true
        return !shouldHideDiscussion
    }

    /**
     * With a non-empty cache the post goes through updateComment, replacing the cached post while
     * keeping its comments. With an empty cache the entries field is assigned directly to one
     * section holding this post, bypassing setEntries, so onChanged is not invoked on that path.
     */
    fun setCommentPost(cachedSection: ForumSection?, post: ForumPost?) {
        if (cachedSection == null || post == null) return
        if (entries.isNotEmpty()) {
            updateComment(cachedSection, post, null)
            return
        }
        entries = listOf(
            ForumSectionAndPosts(
                section = cachedSection,
                posts = listOf(ForumPostAndComments(post = post, comments = emptyList())),
            )
        )
    }

    fun findReply(
        sectionId: String?,
        postId: String?,
        replyId: String?,
    ): ForumComment? {
        // Searches only the comments cached for that post; the result is null when the section,
        // post or reply id is not found.
        return findCommentEntry(sectionId, postId)?.comments?.firstOrNull { it.objectId == replyId }
    }

    /**
     * Follows originalComment links through lookup until it reaches a comment with no
     * originalComment. It returns null as soon as a link points to an id that is not in lookup.
     */
    private fun findRootReply(
        reply: ForumComment,
        lookup: List<ForumComment>,
    ): ForumComment? {
        if (reply.originalComment == null) return reply
        val original = lookup.firstOrNull { it.objectId == reply.originalComment?.objectId }
        return findRootReply(original ?: return null, lookup)
    }

    private fun findEntryComments(sectionId: String?): List<ForumPostAndComments>? {
        return findEntryByPostId(sectionId)?.posts
    }

    private fun findCommentEntry(
        sectionId: String?,
        postId: String?,
    ): ForumPostAndComments? {
        return findEntryComments(sectionId)?.firstOrNull { it.post?.objectId == postId }
    }

    /**
     * Linear search by section objectId; with duplicate ids the first entry wins, and a null id
     * returns null without searching.
     */
    private fun findEntryByPostId(sectionId: String?): ForumSectionAndPosts? {
        if (sectionId == null) return null
        return getEntries().firstOrNull { it.section?.objectId == sectionId }
    }

    /**
     * The liked list is matched against AppConfig.userCode, not against the user object id used by
     * the authorship checks below; a null post or a null list gives false.
     */
    fun isCommentLikedByCurrentUser(forumComment: ForumPost?): Boolean {
        return forumComment?.likedUsers?.contains(AppConfig.userCode) ?: false
    }

    /**
     * Compares participant object ids. If both the comment's participant and AppConfig.user are
     * missing, null equals null and the result is true.
     */
    fun isReplyAuthoredByCurrentUser(forumComment: ForumComment?): Boolean {
        return forumComment?.participant?.objectId == AppConfig.user?.objectId
    }

    fun isPostAuthoredByCurrentUser(forumPost: ForumPost?): Boolean {
        return forumPost?.participant?.objectId == AppConfig.user?.objectId
    }

    /**
     * Decides which fetched posts upsertPost keeps. In a private section only posts whose
     * participant matches the current user pass. Posts without a participant, and every post in a
     * public or null section, also pass. A null post never passes.
     */
    private fun isOwnComment(cachedSection: ForumSection?, forumComment: ForumPost?): Boolean {
        if (forumComment == null) return false
        if (cachedSection != null && cachedSection.isPrivate) {
            val participant = forumComment.participant
            if (participant != null) {
                return AppConfig.user?.objectId == participant.objectId
            }
        }
        return true
    }

    /**
     * Applies the same rule to comments, checked against the participantId argument. It falls back
     * to the participant of the comment being replied to when the comment has none. If neither is
     * set, or the section is public, the comment is shown.
     */
    private fun isReplyVisible(
        participantId: String?,
        cachedSection: ForumSection?,
        forumComment: ForumComment?,
    ): Boolean {
        if (forumComment == null) return false
        if (cachedSection != null && cachedSection.isPrivate) {
            val participant = forumComment.participant
            if (participant != null) return participant.objectId == participantId
            if (forumComment.originalComment != null) {
                val originalParticipant = forumComment.originalComment?.participant
                if (originalParticipant != null) {
                    return originalParticipant.objectId == participantId
                }
            }
        }
        return true
    }

    /**
     * Returns the cached comments of the post, or an empty list when the section, post or entry is
     * unknown.
     */
    private fun getRepliesFor(
        cachedSection: ForumSection?, toPost: ForumPost?,
    ): List<ForumComment> {
        return findCommentEntry(cachedSection?.objectId, toPost?.objectId)?.comments ?: emptyList()
    }

    /**
     * Returns a new read-only map and leaves params itself unchanged; a non-null userCode
     * overwrites any userCode already in params.
     */
    fun withUserCode(
        userCode: String?,
        params: Map<String, Any?>?,
    ): Map<String, Any?> {
        val value = params?.toMutableMap() ?: LinkedHashMap()
        if (userCode != null) {
            value["userCode"] = userCode
        }
        return value.toMap()
    }

    /**
     * Looks the participant up by key and falls back to the current user when the lookup misses; a
     * null id gives null without any lookup.
     */
    fun getForum(participantId: String?): KmmCampaignParticipant? =
        participantId?.let { ThinkerDataManager.findParticipantByKey(it) ?: AppConfig.user }

    /**
     * The like, delete, edit and create calls below share one shape: build params skipping null
     * arguments, call the backend, throw a plain Throwable when no object comes back, decode it,
     * then patch the cache. Here the returned post is merged with updateComment, which finds the
     * section through post.section and keeps the cached comments.
     */
    suspend fun setForumPostLike(
        participantId: String?,
        postId: String?,
        campaignId: String?,
        isLike: Boolean,
        userCode: String?,
    ): ForumPost {
        val params = mutableMapOf<String, Any>().apply {
            postId?.let { put("postId", it) }
            campaignId?.let { put("campaignId", it) }
            participantId?.let { put("participantId", it) }
            put("isLike", isLike)
            userCode?.let { put("userCode", it) }
        }
        // APP builds call the Parse cloud function and expect a JSON object. Other builds send the
        // same name and params over HTTP and unwrap the result field of RemoteApi.ObjectResult.
        // The as? cast turns a reply that is not an object into null, which the next check
        // rejects.
        val result = when (AppConfig.appType) {
            AppType.APP -> ParseCloud.callCloudFunction(
                "likeForumPost", params, ResponseType.JSON_OBJECT
            ) as? JsonObject

            else -> {
                val response = RemoteApi.sendHttpRequest("likeForumPost", params)
                ParseCloud.json.decodeFromString<RemoteApi.ObjectResult>(response).result
            }
        }
        // Transport and decoding errors propagate to the caller, and the cache is left unchanged
        // until a post has been decoded.
        if (result == null) throw Throwable("likeForumPost - no result")
        val post = ParseCloud.json.decodeFromJsonElement<ForumPost>(result)
        updateComment(null, post, null)
        return post
    }

    /**
     * The comment is sent by id only. sectionId and postId serve just to place the returned
     * comment through replaceReply, so when they are null or do not match, the server changes but
     * the cache keeps the old copy.
     */
    suspend fun setCommentLike(
        sectionId: String?,
        postId: String?,
        commentId: String?,
        isLike: Boolean,
        userCode: String?,
    ): ForumComment {
        val params = mutableMapOf<String, Any>().apply {
            commentId?.let { put("commentId", it) }
            put("isLike", isLike)
            userCode?.let { put("userCode", it) }
        }
        val result = when (AppConfig.appType) {
            AppType.APP -> ParseCloud.callCloudFunction(
                "likePostComment", params, ResponseType.JSON_OBJECT
            ) as? JsonObject

            else -> {
                val response = RemoteApi.sendHttpRequest("likePostComment", params)
                ParseCloud.json.decodeFromString<RemoteApi.ObjectResult>(response).result
            }
        }
        if (result == null) throw Throwable("likePostComment - no result")
        val comment = ParseCloud.json.decodeFromJsonElement<ForumComment>(result)
        replaceReply(sectionId, postId, comment)
        return comment
    }

    /**
     * After the nickname and emoji are saved, the returned participant replaces the stored
     * participant and the current user. Every cached post and comment by that participant is then
     * given the new object, so the new name shows without a refetch.
     */
    suspend fun setForumProfile(
        nick: String?,
        emoji: String?,
        participantId: String?,
        userCode: String?,
    ): KmmCampaignParticipant {
        val params = mutableMapOf<String, Any>().apply {
            nick?.let { put("forumNickName", it) }
            emoji?.let { put("forumEmoji", it) }
            participantId?.let { put("participantId", it) }
            userCode?.let { put("userCode", it) }
        }
        val result = when (AppConfig.appType) {
            AppType.APP -> ParseCloud.callCloudFunction(
                "setForumProfile", params, ResponseType.JSON_OBJECT
            ) as? JsonObject

            else -> {
                val response = RemoteApi.sendHttpRequest("setForumProfile", params)
                ParseCloud.json.decodeFromString<RemoteApi.ObjectResult>(response).result
            }
        }
        if (result == null) throw Throwable("setForumProfile - no result")
        val participant = ParseCloud.json.decodeFromJsonElement<KmmCampaignParticipant>(result)
        ThinkerDataManager.putParticipant(participant)
        AppConfig.updateUser(participant)
        // Refresh the cached author data of every post and comment written by this participant
        for (section in entries) {
            section.posts?.forEach { item ->
                if (item.post?.participant?.objectId == participant.objectId) {
                    item.post?.participant = participant
                }
                item.comments = item.comments.map { comment ->
                    if (comment.participant?.objectId == participant.objectId) {
                        comment.participant = participant
                    }
                    comment
                }
            }
        }
        // entries is the same list it was before; it is republished only so onChanged fires after
        // the in-place edits above.
        setEntries(entries)
        return participant
    }

    /**
     * The returned comment replaces the cached copy through replaceReply, so it stays in the
     * post's comment list with whatever fields the server sent back.
     */
    suspend fun deletePostComment(
        sectionId: String?,
        postId: String?,
        commentId: String?,
        participantId: String?,
        userCode: String?,
    ): ForumComment {
        val params = mutableMapOf<String, Any>().apply {
            commentId?.let { put("commentId", it) }
            participantId?.let { put("participantId", it) }
            userCode?.let { put("userCode", it) }
        }
        val result = when (AppConfig.appType) {
            AppType.APP -> ParseCloud.callCloudFunction(
                "deletePostComment", params, ResponseType.JSON_OBJECT
            ) as? JsonObject

            else -> {
                val response = RemoteApi.sendHttpRequest("deletePostComment", params)
                ParseCloud.json.decodeFromString<RemoteApi.ObjectResult>(response).result
            }
        }
        if (result == null) throw Throwable("deletePostComment - no result")
        val comment = ParseCloud.json.decodeFromJsonElement<ForumComment>(result)
        replaceReply(sectionId, postId, comment)
        return comment
    }

    /**
     * The returned post is removed from its section through removeComment, which finds the section
     * through post.section. A post whose section field is null leaves the cache unchanged.
     */
    suspend fun deleteForumPost(
        postId: String?,
        campaignId: String?,
        userCode: String?,
    ): ForumPost {
        val params = mutableMapOf<String, Any>().apply {
            postId?.let { put("postId", it) }
            campaignId?.let { put("campaignId", it) }
            userCode?.let { put("userCode", it) }
        }
        val result = when (AppConfig.appType) {
            AppType.APP -> ParseCloud.callCloudFunction(
                "deleteForumPost", params, ResponseType.JSON_OBJECT
            ) as? JsonObject

            else -> {
                val response = RemoteApi.sendHttpRequest("deleteForumPost", params)
                ParseCloud.json.decodeFromString<RemoteApi.ObjectResult>(response).result
            }
        }
        if (result == null) throw Throwable("deleteForumPost - no result")
        val post = ParseCloud.json.decodeFromJsonElement<ForumPost>(result)
        removeComment(null, post)
        return post
    }

    /**
     * The server returns the post without the removed attachment; updateComment replaces the
     * cached post and keeps its comments.
     */
    suspend fun deleteForumPostAttachment(
        attachmentId: String?,
        postId: String?,
        participantId: String?,
        userCode: String?,
    ): ForumPost {
        val params = mutableMapOf<String, Any>().apply {
            attachmentId?.let { put("attachmentId", it) }
            postId?.let { put("postId", it) }
            participantId?.let { put("participantId", it) }
            userCode?.let { put("userCode", it) }
        }
        val result = when (AppConfig.appType) {
            AppType.APP -> ParseCloud.callCloudFunction(
                "deleteForumPostAttachment", params, ResponseType.JSON_OBJECT
            ) as? JsonObject

            else -> {
                val response = RemoteApi.sendHttpRequest("deleteForumPostAttachment", params)
                ParseCloud.json.decodeFromString<RemoteApi.ObjectResult>(response).result
            }
        }
        if (result == null) throw Throwable("deleteForumPostAttachment - no result")
        val post = ParseCloud.json.decodeFromJsonElement<ForumPost>(result)
        updateComment(null, post, null)
        return post
    }

    /**
     * Only commentId is sent to identify the comment. sectionId and postId are used to place the
     * returned comment in the cache through replaceReply.
     */
    suspend fun deleteForumCommentAttachment(
        attachmentId: String?,
        sectionId: String?,
        postId: String?,
        commentId: String?,
        participantId: String?,
        userCode: String?,
    ): ForumComment {
        val params = mutableMapOf<String, Any>().apply {
            attachmentId?.let { put("attachmentId", it) }
            commentId?.let { put("commentId", it) }
            participantId?.let { put("participantId", it) }
            userCode?.let { put("userCode", it) }
        }
        val result = when (AppConfig.appType) {
            AppType.APP -> ParseCloud.callCloudFunction(
                "deleteForumCommentAttachment", params, ResponseType.JSON_OBJECT
            ) as? JsonObject

            else -> {
                val response = RemoteApi.sendHttpRequest("deleteForumCommentAttachment", params)
                ParseCloud.json.decodeFromString<RemoteApi.ObjectResult>(response).result
            }
        }
        if (result == null) throw Throwable("deleteForumCommentAttachment - no result")
        val comment = ParseCloud.json.decodeFromJsonElement<ForumComment>(result)
        replaceReply(sectionId, postId, comment)
        return comment
    }

    /**
     * Files are uploaded before the post is created, so an upload that throws stops the call
     * before any post exists. The new post is appended to its section only when that section is
     * already cached.
     */
    suspend fun createForumPostWithImages(
        attachedFiles: List<ForumAttachedFile>,
        campaignId: String?,
        participantId: String?,
        newPostId: String?,
        postTitle: String?,
        postText: String?,
        sectionId: String?,
        userCode: String?,
        uploadCallback: ProgressCallback?,
    ): ForumPost {
        val params = mutableMapOf<String, Any>().apply {
            campaignId?.let { put("campaignId", it) }
            participantId?.let { put("participantId", it) }
            newPostId?.let { put("postId", it) }
            postText?.let { put("postText", it) }
            postTitle?.let { put("postTitle", it) }
            sectionId?.let { put("sectionId", it) }
            userCode?.let { put("userCode", it) }
        }

        // zip pairs the upload results with the files by position and stops at the shorter list.
        // Each result map gains the size of the file at the same index; for example, files of 1200
        // and 800 bytes give two maps carrying sizes 1200 and 800.
        val uploaded = UploadService.uploadFileParts(
            filePaths = attachedFiles.map { it.path },
            type = "forumPost",
            onProgress = uploadCallback ?: { _, _ -> },
        )
        val s3Images = uploaded.zip(attachedFiles).map { (image, file) ->
            image + mapOf("size" to file.size)
        }
        params["s3Images"] = s3Images

        val result = when (AppConfig.appType) {
            AppType.APP -> ParseCloud.callCloudFunction(
                "createForumPostWithS3Images", params, ResponseType.JSON_OBJECT
            ) as? JsonObject

            else -> {
                val response = RemoteApi.sendHttpRequest("createForumPostWithS3Images", params)
                ParseCloud.json.decodeFromString<RemoteApi.ObjectResult>(response).result
            }
        }
        if (result == null) throw Throwable("createForumPostWithImages - no result")
        val post = ParseCloud.json.decodeFromJsonElement<ForumPost>(result)
        appendComment(post.section, post)
        return post
    }

    /**
     * Creates a comment, as a reply when toCommentId is given, after uploading its files. The new
     * comment is then appended to the cached comment list of its post.
     */
    suspend fun createForumCommentWithImages(
        commentText: String?,
        participantId: String?,
        postId: String?,
        toCommentId: String?,
        sectionId: String?,
        attachedFiles: List<ForumAttachedFile>,
        userCode: String?,
        uploadCallback: ProgressCallback?,
    ): ForumComment {
        val params = mutableMapOf<String, Any>().apply {
            commentText?.let {
                put("commentText", it)
            }
            postId?.let {
                put("postId", it)
            }
            toCommentId?.let {
                put("toCommentId", it)
            }
            participantId?.let {
                put("participantId", it)
            }
            sectionId?.let {
                put("sectionId", it)
            }
            userCode?.let {
                put("userCode", it)
            }
        }
        val uploaded = UploadService.uploadFileParts(
            filePaths = attachedFiles.map { it.path },
            type = "forumComment",
            onProgress = uploadCallback ?: { _, _ -> },
        )
        val s3Images = uploaded.zip(attachedFiles).map { (image, file) ->
            image + mapOf("size" to file.size)
        }
        params["s3Images"] = s3Images

        val result = when (AppConfig.appType) {
            AppType.APP -> ParseCloud.callCloudFunction(
                "createForumCommentWithS3Images", params, ResponseType.JSON_OBJECT
            ) as? JsonObject

            else -> {
                val response = RemoteApi.sendHttpRequest("createForumCommentWithS3Images", params)
                ParseCloud.json.decodeFromString<RemoteApi.ObjectResult>(response).result
            }
        }
        if (result == null) throw Throwable("createForumCommentWithImages - no result")
        val comment = ParseCloud.json.decodeFromJsonElement<ForumComment>(result)
        // Take over the comment count reported by the server and append the new comment to the cached post
        val expectedComments = comment.post?.commentCount
        // The section is read from the cache by sectionId. If the section or post is not cached,
        // post is null and updateComment returns without changes.
        val section = findPost(sectionId)
        val post = getCommentById(section?.objectId, comment.post?.objectId)
        // A missing server count becomes 0. The post object is mutated in place, so the cached
        // entry already carries the new count before updateComment runs.
        post?.commentCount = expectedComments ?: 0
        // The list always holds at least the new comment, so updateComment always replaces the
        // comments. Two cached comments plus the new one give a three-item list.
        updateComment(section, post, getRepliesFor(section, post) + comment)
        return comment
    }

    /**
     * Edits an existing comment with newly uploaded files and swaps the returned comment into the
     * cache. forumPostId is sent under the key postId.
     */
    suspend fun updateForumCommentWithImages(
        commentId: String?,
        commentText: String?,
        participantId: String?,
        forumPostId: String?,
        sectionId: String?,
        attachedFiles: List<ForumAttachedFile>,
        userCode: String?,
        uploadCallback: ProgressCallback?,
    ): ForumComment {
        val params = mutableMapOf<String, Any>().apply {
            commentText?.let {
                put("commentText", it)
            }
            forumPostId?.let {
                put("postId", it)
            }
            commentId?.let {
                put("commentId", it)
            }
            participantId?.let {
                put("participantId", it)
            }
            sectionId?.let {
                put("sectionId", it)
            }
            userCode?.let {
                put("userCode", it)
            }
        }
        val uploaded = UploadService.uploadFileParts(
            filePaths = attachedFiles.map { it.path },
            type = "forumComment",
            onProgress = uploadCallback ?: { _, _ -> },
        )
        val s3Images = uploaded.zip(attachedFiles).map { (image, file) ->
            image + mapOf("size" to file.size)
        }
        params["s3Images"] = s3Images

        val result = when (AppConfig.appType) {
            AppType.APP -> ParseCloud.callCloudFunction(
                "updateForumCommentWithS3Images", params, ResponseType.JSON_OBJECT
            ) as? JsonObject

            else -> {
                val response = RemoteApi.sendHttpRequest("updateForumCommentWithS3Images", params)
                ParseCloud.json.decodeFromString<RemoteApi.ObjectResult>(response).result
            }
        }
        if (result == null) throw Throwable("updateForumCommentWithImages - no result")
        val comment = ParseCloud.json.decodeFromJsonElement<ForumComment>(result)
        replaceReply(sectionId, forumPostId, comment)
        return comment
    }

    /**
     * Works like post creation, but newPostId names the post being edited, and the cached copy is
     * replaced through updateComment instead of being appended.
     */
    suspend fun updateForumPostWithImages(
        attachedFiles: List<ForumAttachedFile>,
        campaignId: String?,
        participantId: String?,
        newPostId: String?,
        postTitle: String?,
        postText: String?,
        sectionId: String?,
        userCode: String?,
        uploadCallback: ProgressCallback?,
    ): ForumPost {
        val params = mutableMapOf<String, Any>().apply {
            campaignId?.let { put("campaignId", it) }
            participantId?.let { put("participantId", it) }
            newPostId?.let { put("postId", it) }
            postText?.let { put("postText", it) }
            postTitle?.let { put("postTitle", it) }
            sectionId?.let { put("sectionId", it) }
            userCode?.let { put("userCode", it) }
        }
        val uploaded = UploadService.uploadFileParts(
            filePaths = attachedFiles.map { it.path },
            type = "forumPost",
            onProgress = uploadCallback ?: { _, _ -> },
        )
        val images = uploaded.zip(attachedFiles).map { (image, file) ->
            image + mapOf("size" to file.size)
        }
        params["s3Images"] = images

        val result = when (AppConfig.appType) {
            AppType.APP -> ParseCloud.callCloudFunction(
                "updateForumPostWithS3Images", params, ResponseType.JSON_OBJECT
            ) as? JsonObject

            else -> {
                val response = RemoteApi.sendHttpRequest("updateForumPostWithS3Images", params)
                ParseCloud.json.decodeFromString<RemoteApi.ObjectResult>(response).result
            }
        }
        if (result == null) throw Throwable("updateForumPostWithImages - no result")
        val post = ParseCloud.json.decodeFromJsonElement<ForumPost>(result)
        updateComment(null, post, null)
        return post
    }

    /**
     * This call always uses the Parse cloud function whatever appType is, and it leaves the cache
     * untouched. The hard cast throws when the reply is not a JSON object.
     */
    suspend fun getForumPostWithId(
        postId: String?,
        commentId: String?
    ): ForumPost {
        val params = SurveyApi.filterNonNull(
            mapOf(
                "postId" to postId,
                "commentId" to commentId,
            )
        )
        val response = ParseCloud.callCloudFunction(
            "getForumPostWithObjectId", params, ResponseType.JSON_OBJECT
        )
        return ParseCloud.json.decodeFromJsonElement<ForumPost>(response as JsonObject)
    }

    /**
     * Loads all comments of one post, keeps those isReplyVisible allows for participantId and
     * stores them with upsertComment. The outcome is reported through callback, null on success
     * and a Throwable otherwise.
     */
    suspend fun fetchForumComments(
        participantId: String?,
        cachedSection: ForumSection?,
        post: ForumPost?,
        campaignId: String?,
        userCode: String?,
        callback: (Throwable?) -> Unit,
    ) {
        // Missing input is reported to the callback.
        if (cachedSection == null) return callback(Throwable("getForumComments - no section"))
        if (post == null) return callback(Throwable("getForumComments - no post"))
        if (campaignId == null) return callback(Throwable("getForumComments - no campaign"))

        try {
            // post.objectId!! throws inside the try when the post has no id, so that case also
            // reaches callback as an error.
            val params = mapOf(
                "campaignId" to campaignId,
                "postId" to post.objectId!!,
            )
            // userCode is added only to the Parse call. The HTTP request uses the endpoint name
            // getPostComments and sends params without the user code.
            val results = when (AppConfig.appType) {
                AppType.APP -> ParseCloud.callCloudFunction(
                    "getForumComments",
                    withUserCode(userCode, params),
                    ResponseType.JSON_ARRAY,
                ) as? JsonArray

                else -> {
                    val response = RemoteApi.sendHttpRequest("getPostComments", params)
                    ParseCloud.json.decodeFromString<RemoteApi.ArrayResult>(response).result
                }
            }

            // A null result is reported as an error, as in fetchForumPosts.
            if (results == null) callback(Throwable("getForumComments - no result"))
            if (results != null) {
                // Every array item must be an object; its comment field is decoded and items
                // without one are skipped. An item that is not an object throws and is reported to
                // callback.
                val comments = results.mapNotNull { item ->
                    (item as JsonObject)["comment"]?.let {
                        ParseCloud.json.decodeFromJsonElement<ForumComment>(it)
                    }
                }
                val visible = comments.filter {
                    isReplyVisible(participantId, cachedSection, it)
                }
                upsertComment(cachedSection, post, visible)
                callback(null)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            callback(e)
        }
    }

    /**
     * Loads the posts of one section and hands them to upsertPost, which replaces that section's
     * cached posts and clears their comments. Errors, including a section with no objectId, are
     * reported through callback.
     */
    suspend fun fetchForumPosts(
        cachedSection: ForumSection?,
        campaignId: String?,
        userCode: String?,
        callback: (Throwable?) -> Unit,
    ) {
        if (cachedSection == null) return callback(Throwable("getForumPosts - no section"))
        if (campaignId == null) return callback(Throwable("getForumPosts - no campaign"))

        try {
            val params = mapOf(
                "campaignId" to campaignId,
                "sectionId" to cachedSection.objectId!!,
            )
            val results = when (AppConfig.appType) {
                AppType.APP -> ParseCloud.callCloudFunction(
                    "getForumPosts",
                    withUserCode(userCode, params),
                    ResponseType.JSON_ARRAY,
                ) as? JsonArray

                else -> {
                    val response = RemoteApi.sendHttpRequest("getForumPosts", params)
                    ParseCloud.json.decodeFromString<RemoteApi.ArrayResult>(response).result
                }
            }

            if (results != null) {
                // Each item's post field is decoded, and items without one are skipped.
                val posts = results.mapNotNull { item ->
                    (item as JsonObject)["post"]?.let {
                        ParseCloud.json.decodeFromJsonElement<ForumPost>(it)
                    }
                }
                upsertPost(cachedSection, posts)
                callback(null)
            } else {
                callback(Throwable("getForumPosts - no result"))
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            callback(e)
        }
    }

    /**
     * Loads the sections of a campaign, filters them for the participant and replaces the whole
     * cache through setPosts.
     */
    suspend fun fetchForumSections(
        campaignId: String?,
        participantId: String?,
        userCode: String?,
        callback: (Throwable?) -> Unit,
    ) {
        if (campaignId == null) return callback(Throwable("getForumSections - no campaign"))

        try {
            val params = mapOf("campaignId" to campaignId)
            val results = when (AppConfig.appType) {
                AppType.APP -> ParseCloud.callCloudFunction(
                    "getForumSections",
                    withUserCode(userCode, params),
                    ResponseType.JSON_ARRAY,
                ) as? JsonArray

                else -> {
                    val response = RemoteApi.sendHttpRequest("getForumSections", params)
                    ParseCloud.json.decodeFromString<RemoteApi.ArrayResult>(response).result
                }
            }

            if (results != null) {
                // The participant comes from getForum; a suspended participant sees only suspended
                // sections.
                val participant = getForum(participantId)
                val isSuspended = participant?.isSuspended ?: false
                val sections = results.map { item ->
                    ParseCloud.json.decodeFromJsonElement<ForumSection>(item)
                }
                // Otherwise suspended or unavailable sections are hidden. With a participantId, a
                // section that lists toParticipants is shown only to those ids, and a section
                // without the list is shown to all. For example, with participantId p1, a section
                // with toParticipants [p2] is hidden.
                val visible = sections.filter { section ->
                    if (isSuspended) {
                        section.isSuspended
                    } else if (section.isSuspended || !section.isAvailable) {
                        false
                    } else if (participantId != null) {
                        section.toParticipants?.contains(participantId) ?: true
                    } else {
                        true
                    }
                }
                setPosts(visible)
                callback(null)
            } else {
                callback(Throwable("getForumSections - no forum section"))
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            callback(e)
        }
    }
}
