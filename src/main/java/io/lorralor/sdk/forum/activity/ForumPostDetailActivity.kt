/*
 * Shows one forum post with its media, like count and threaded comments, and lets the user like
 * the post, comment, reply, edit or delete. onCreate gets the post either from the repository's
 * cache, using the section and post ids in the intent, or, when opened from a notification, by
 * fetching it in a coroutine before calling bindPost. bindPost fills the views, wires the like and
 * comment buttons, builds the comment adapter and loads comments. The post and section fields are
 * shared by the handlers, and child screens report back through onActivityResult, which re-reads
 * the post and resubmits the reply tree. Each change that succeeds sets RESULT_OK so the calling
 * screen can refresh.
 */
package io.lorralor.sdk.forum.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cloud.AppConfig
import app.cloud.ForumRepository
import app.cloud.ThinkerDataManager
import app.cloud.TokenFetcher
import app.comments.CommentAdapter
import app.comments.MediaAdapter
import app.edgetoedge.EdgeToEdgeActivity
import app.ui.ConfirmDialogFragment
import app.ui.binding.DetailScreenBinding
import app.support.ErrorUtils
import app.support.showError
import app.support.showSnackbar
import app.richtext.RichTextHelper
import forum.ForumFormatter
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sharedmodule.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import model.ForumComment
import model.ForumPost
import model.ForumSection

class ForumPostDetailActivity : EdgeToEdgeActivity() {
    /**
     * Null until onCreate resolves it; the handlers pass post?.id, so a missing post reaches the
     * repository as a null id.
     */
    private var post: ForumPost? = null
    private var section: ForumSection? = null
    private var listLayoutManager: RecyclerView.LayoutManager? = null
    private var commentLayoutManager: RecyclerView.LayoutManager? = null
    /**
     * Seeded in bindPost from the repository and flipped on each tap in onLikeClick before the
     * server answers.
     */
    private var liked = false
    lateinit var binding: DetailScreenBinding
    /**
     * Assigned only by setupCommentAdapter, which bindPost calls, so code that submits comments
     * must run after bindPost.
     */
    lateinit var commentAdapter: CommentAdapter
    /**
     * SupervisorJob keeps one failed launch from cancelling its siblings, and the Main dispatcher
     * lets the coroutines touch views directly; onDestroy cancels the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Also reopened as the retry action when deletePost fails.
     */
    private fun showDeleteDialog() {
        val dialog = ConfirmDialogFragment()
        dialog.setConfirmListener { deletePost() }
            .setConfirmText(getString(R.string.delete))
            .setBody(getString(R.string.delete_post_message))
            .showInActivity(this)
    }

    /**
     * Fetches a token, deletes the post, then returns forceUpdate=true to the caller and closes;
     * on failure the error offers a retry that reopens the confirm dialog.
     */
    private fun deletePost() {
        scope.launch {
            val context = this@ForumPostDetailActivity

            try {
                val userCode = AppConfig.getUserCode(context)
                val token = TokenFetcher.fetchToken(userCode)
                val partnerId = AppConfig.partnerId

                ForumRepository.deleteForumPost(post?.id, partnerId, token)

                val data = Intent()
                data.putExtra("forceUpdate", true)

                setResult(RESULT_OK, data)
                finish()
            } catch (t: Throwable) {
                this@ForumPostDetailActivity.showError(t, true) {
                    showDeleteDialog()
                }
            }
        }
    }

    /**
     * Users without a forum profile are sent to profile creation instead. The button's loading
     * state set here is reset in onStop once the comment screen covers this one.
     */
    private fun onCommentClick(view: View) {
        ViewUtils.hapticFeedback(view)

        if (!AppConfig.hasUserProfile()) {
            openProfileCreate()
            return
        }

        binding.backButton.showLoading()

        val intent = Intent(this, ForumCommentCreateActivity::class.java)
        intent.putExtra("postId", post?.id)
        intent.putExtra("sectionId", section?.id)

        startActivityForResult(intent, RC_COMMENT_CREATE)
    }

    /**
     * With forceUpdate false and a full cache, the tree is rebuilt locally; otherwise comments are
     * fetched and the tree is rebuilt in the callback.
     */
    private fun refreshComments(forceUpdate: Boolean) {
        // All comments of the post are already cached, so no request is needed
        if (!forceUpdate && hasAllComments()) {
            val comments = ForumRepository.buildReplyTree(section, post)
            commentAdapter.submitComments(comments)
        } else {
            binding.navBar.showLoading()

            scope.launch {
                val context = this@ForumPostDetailActivity
                val token = try {
                    val userCode = AppConfig.getUserCode(context)
                    TokenFetcher.fetchToken(userCode)
                } catch (t: Throwable) {
                    // Cancellation from onDestroy is rethrown so it ends the coroutine instead of
                    // showing an error.
                    if (t is CancellationException) throw t
                    binding.navBar.hideLoading()
                    binding.refreshLayout.isRefreshing = false
                    context.showError(t, true) {
                        refreshComments(true)
                    }
                    return@launch
                }
                val userId = AppConfig.user?.id
                val partnerId = AppConfig.partnerId

                // Both outcomes clear the toolbar loader and the pull-to-refresh spinner; the
                // retry always forces a network fetch.
                ForumRepository.fetchForumComments(userId, section, post, partnerId, token) { error ->
                    binding.navBar.hideLoading()
                    binding.refreshLayout.isRefreshing = false

                    if (error != null) {
                        context.showError(error, true) {
                            refreshComments(true)
                        }
                    } else {
                        commentAdapter.submitComments(ForumRepository.buildReplyTree(section, post))
                    }
                }
            }
        }
    }

    /**
     * Compares the post's commentCount with the size of the list buildReplyTree returns; a null
     * post or tree counts as 0. Example: commentCount 3 with 2 cached entries gives false, so
     * refreshComments fetches; 0 and 0 gives true.
     */
    private fun hasAllComments(): Boolean {
        val totalSize = post?.commentCount ?: 0
        val replies = ForumRepository.buildReplyTree(section, post)?.size
            ?: 0

        return totalSize == replies
    }

    /**
     * Updates the icon and count at once, then sends the request. The count is parsed from the
     * displayed text, which bindPost sets from likedUsers.
     */
    private fun onLikeClick(view: View) {
        ViewUtils.hapticFeedback(view)

        liked = !liked

        binding.image.isActivated = liked

        var likes = binding.subtitle.text.toString().toInt()

        if (liked) {
            ++likes
        } else {
            --likes
        }

        // Example: unliking while "0" is shown gives -1, which is clamped back to 0.
        if (likes < 0) {
            likes = 0
        } else {
            binding.subtitle.visibility = View.VISIBLE
        }

        binding.subtitle.text = likes.toString()

        scope.launch {
            try {
                val context = this@ForumPostDetailActivity
                val userCode = AppConfig.getUserCode(context)
                val token = TokenFetcher.fetchToken(userCode)
                val userId = AppConfig.user?.id
                val partnerId = AppConfig.partnerId

                val retrievedPost = ForumRepository.setForumPostLike(
                    userId,
                    post?.id,
                    partnerId,
                    liked,
                    token
                )

                // The server's copy of the post replaces the local one, and RESULT_OK tells the
                // caller the post changed; a failure is only reported and the toggled state stays
                // on screen.
                this@ForumPostDetailActivity.post = retrievedPost
                setResult(RESULT_OK)
            } catch (t: Throwable) {
                ErrorUtils.reportThrowable(t)
            }
        }
    }

    private fun scrollToBottom() {
        binding.scrollView.fullScroll(View.FOCUS_DOWN)
    }

    private fun reloadPost() {
        val sectionId = section?.id

        // Re-reads the post from the repository cache by id for pull-to-refresh; forcing the
        // comment refresh afterwards is what ends the refresh spinner.
        post = ForumRepository.getCommentById(sectionId, post?.id)

        binding.caption.text = post?.postTitle
        RichTextHelper.bind(binding.footer, post?.postText)

        buildCommentItems()
        refreshComments(true)
    }

    /**
     * One entry per post media, built from the media's url, id and the media object itself.
     */
    private var commentItems: List<MediaAdapter.Companion.RawImageDic>? = null

    private fun buildCommentItems() {
        commentItems = post?.medias?.map { media ->
            MediaAdapter.Companion.RawImageDic(media.url, null, media.url, media.id, media)
        }

        updateAdapter()
    }

    private var itemAdapter: MediaAdapter? = null

    /**
     * The media adapter is created and attached to secondList once; later calls only submit the
     * new list.
     */
    private fun updateAdapter() {
        if (itemAdapter == null) {
            itemAdapter = MediaAdapter(this, null)
            binding.secondList.adapter = itemAdapter
        }

        itemAdapter?.submitMedia(commentItems)
    }

    /**
     * The three callback properties are initialised when the activity is constructed, so they
     * already exist when bindPost runs this.
     */
    private fun setupCommentAdapter() {
        commentAdapter = CommentAdapter(this, onCommentLike, onCommentReply, onCommentEdit)
        binding.list.adapter = commentAdapter
    }

    /**
     * Unlike the post like, nothing changes on screen until the request succeeds; the tree is then
     * rebuilt from the repository, and failures are only reported.
     */
    private val onCommentLike: (Boolean, ForumComment) -> Unit = { like: Boolean, comment: ForumComment ->
        scope.launch {
            try {
                val context = this@ForumPostDetailActivity
                val userCode = AppConfig.getUserCode(context)
                val token = TokenFetcher.fetchToken(userCode)

                ForumRepository.setCommentLike(section?.id, post?.id, comment.id, like, token)
                commentAdapter.submitComments(ForumRepository.buildReplyTree(section, post))
            } catch (t: Throwable) {
                ErrorUtils.reportThrowable(t)
            }
        }
    }

    /**
     * Shares RC_COMMENT_CREATE with new comments, so onActivityResult handles both the same way;
     * toCommentId marks the comment being answered.
     */
    private val onCommentReply: (ForumComment) -> Unit = { toComment: ForumComment ->
        if (!AppConfig.hasUserProfile()) {
            openProfileCreate()
        } else {
            val intent = Intent(this, ForumCommentCreateActivity::class.java)
            intent.putExtra("sectionId", section?.id)
            intent.putExtra("postId", post?.id)
            intent.putExtra("toCommentId", toComment.id)

            startActivityForResult(intent, RC_COMMENT_CREATE)
        }
    }

    /**
     * Only the types "edit" and "delete" do anything; any other string is ignored.
     */
    private val onCommentEdit: (ForumComment, String) -> Unit = { toBeEditted: ForumComment, type: String ->
        if (type == "edit") {
            val intent = Intent(this, ForumCommentCreateActivity::class.java)
            intent.putExtra("sectionId", section?.id)
            intent.putExtra("postId", post?.id)
            intent.putExtra("selfCommentId", toBeEditted.id)

            startActivityForResult(intent, RC_COMMENT_EDIT)
        } else if (type == "delete") {
            binding.navBar.showLoading()

            scope.launch {
                try {
                    val context = this@ForumPostDetailActivity
                    val userCode = AppConfig.getUserCode(context)
                    val token = TokenFetcher.fetchToken(userCode)

                    ForumRepository.deletePostComment(
                        section?.id,
                        post?.id,
                        toBeEditted.id,
                        AppConfig.user?.id,
                        token
                    )

                    // Success and failure both rebuild the tree and hide the loader, so the list
                    // matches the repository either way; the error shows without a retry action.
                    commentAdapter.submitComments(ForumRepository.buildReplyTree(section, post))
                    binding.navBar.hideLoading()
                } catch (t: Throwable) {
                    commentAdapter.submitComments(ForumRepository.buildReplyTree(section, post))
                    binding.navBar.hideLoading()
                    this@ForumPostDetailActivity.showError(t, true, null)
                }
            }
        }
    }

    private fun openProfileCreate() {
        val intent = Intent(this, ForumProfileCreateActivity::class.java)

        startActivity(intent)
    }

    /**
     * forceUpdate is true after a fresh fetch from a notification and false when the post came
     * from the cache, where refreshComments may skip the request. Each call creates a new comment
     * adapter.
     */
    fun bindPost(forceUpdate: Boolean) {
        binding.navBar.setTitleText(post?.participant?.forumNickName)

        binding.avatar.setImageResource(ForumFormatter.avatarResource(this, post?.participant))
        binding.avatar.setBackgroundColor(getColor(R.color.avatar_background))

        binding.emptyText.text = post?.resolveText(this)
        binding.title.text = ForumFormatter.formatTime(post?.createdAt)
        binding.caption.text = post?.postTitle
        RichTextHelper.bind(binding.footer, post?.postText)

        val likes = post?.likedUsers?.size ?: 0

        binding.subtitle.text = likes.toString()
        binding.subtitle.visibility = View.VISIBLE

        binding.image.setOnClickListener(likeClickListener)
        binding.backButton.setOnClickListener(commentClickListener)

        // Posts without media never create the media adapter.
        if (!post?.medias.isNullOrEmpty()) {
            buildCommentItems()
        }

        liked = ForumRepository.isCommentLikedByCurrentUser(post)

        binding.image.isActivated = liked

        setupCommentAdapter()

        refreshComments(forceUpdate)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // New or edited comments: the post is re-read so commentCount and the tree agree, and the
        // caller is told something changed.
        if ((requestCode == RC_COMMENT_EDIT || requestCode == RC_COMMENT_CREATE) && resultCode == RESULT_OK) {
            val sectionId = section?.id

            post = ForumRepository.getCommentById(sectionId, post?.id)
            commentAdapter.submitComments(ForumRepository.buildReplyTree(section, post))

            setResult(RESULT_OK)

            if (data?.getBooleanExtra("scrollToBottom", false) == true) {
                // Scrolling waits for the delay so the resubmitted list is laid out before
                // scrolling to its end.
                ViewUtils.runAfterDelay(1F) { scrollToBottom() }
            }
        } else if (requestCode == RC_UPDATE_POST) {
            val sectionId = section?.id
            post = ForumRepository.getCommentById(sectionId, post?.id)

            binding.caption.text = post?.postTitle
            RichTextHelper.bind(binding.footer, post?.postText)

            buildCommentItems()

            setResult(RESULT_OK)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.clear()

        binding = DetailScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.navBar.toolbar)

        binding.navBar.toolbar?.setNavigationOnClickListener {
            finish()
        }

        val ab = supportActionBar

        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false)
        }

        listLayoutManager = LinearLayoutManager(this)
        commentLayoutManager = LinearLayoutManager(this)

        binding.list.layoutManager = commentLayoutManager
        binding.secondList.layoutManager = listLayoutManager

        binding.refreshLayout.setOnRefreshListener {
            reloadPost()
        }

        // Notification launch: the close icon replaces back navigation, and the early return skips
        // the synchronous bindPost at the end.
        if (intent.getBooleanExtra("fromNotification", false)) {
            binding.navBar.setNavigationIcon("close")

            val campaignId = intent.getStringExtra("campaignId")

            // Partner id and user are set before any request goes out, because later calls read
            // AppConfig.partnerId and AppConfig.user.
            if (campaignId != null) {
                AppConfig.partnerId = campaignId
                AppConfig.user = ThinkerDataManager.findParticipantByRef(campaignId)
            }

            binding.navBar.showLoading()

            val postId = intent.getStringExtra("postId")
            val commentId = intent.getStringExtra("commentId")

            // Opened from a notification: the post has to be fetched before it can be bound
            scope.launch {
                try {
                    post = ForumRepository.getForumPostWithId(postId, commentId)
                    section = post?.section

                    // Hands the fetched section and post to the repository, which later supplies
                    // the reply tree and cached reads.
                    ForumRepository.setCommentPost(section, post)
                } catch (t: Throwable) {
                    // Without a post there is nothing to show, so the screen closes.
                    t.printStackTrace()
                    finish()
                    return@launch
                }

                // bindPost runs through ViewUtils.postCallback, and the menu is rebuilt so
                // onCreateOptionsMenu can now check who wrote the post.
                ViewUtils.postCallback {
                    bindPost(true)
                    invalidateOptionsMenu()
                }
            }

            return
        } else {
            // Cache path: if no sectionId is given, section stays null and the post lookup
            // receives a null section id.
            val sectionId = intent.getStringExtra("sectionId")

            if (sectionId != null) {
                section = ForumRepository.findPost(sectionId)
            }

            intent.getStringExtra("postId")?.let {
                post = ForumRepository.getCommentById(section?.id, it)
            }
        }

        bindPost(false)
    }

    /**
     * Edit and delete actions appear only for the post's author; returning false shows no menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (ForumRepository.isPostAuthoredByCurrentUser(post)) {
            val inflater = menuInflater

            inflater.inflate(R.menu.forum_post_detail, menu)
            return true
        }

        return false
    }

    /**
     * Editing the post reuses the create screen with RC_UPDATE_POST; deleting always goes through
     * the confirm dialog first.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.action_edit) {
            val intent = Intent(this, ForumPostCreateActivity::class.java)
            intent.putExtra("postId", post?.id)
            intent.putExtra("sectionId", section?.id)

            startActivityForResult(intent, RC_UPDATE_POST)
        } else if (id == R.id.action_delete) {
            showDeleteDialog()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()

        // Clears the loading state set by onCommentClick before the comment screen opened.
        binding.backButton.showContent()
    }

    override fun onDestroy() {
        // Cancelled before super so no coroutine updates views of a destroyed activity.
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Kept as fields so each bindPost call attaches the same listener instances.
     */
    private var likeClickListener = View.OnClickListener { view ->
        onLikeClick(view)
    }

    private var commentClickListener = View.OnClickListener { view ->
        onCommentClick(view)
    }

    companion object {
        /**
         * Request codes tell child results apart; replies and new comments share
         * RC_COMMENT_CREATE.
         */
        private const val RC_COMMENT_EDIT: Int = 4998
        private const val RC_COMMENT_CREATE: Int = 4997
        private const val RC_UPDATE_POST: Int = 4999
    }
}
