/*
 * Lets the user write a forum comment: a new one, which can be a reply to another comment, or an
 * edit of an existing one, with images and videos attached. onCreate reads the section, post,
 * reply target and edited comment from intent extras, then fills the header, the input and the
 * existing media. Picked media are added to the shared `comments` list and pushed to MediaAdapter.
 * Removing an item filters that list and, when editing, also deletes an already uploaded
 * attachment on the server. submit turns the text into HTML, uploads new local files through
 * ForumRepository while a progress overlay shows, sets the activity result and finishes. All
 * coroutines run on a main-thread scope that onDestroy cancels.
 */
package io.lorralor.sdk.forum.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannedString
import android.view.Menu
import android.view.MenuItem
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import forum.ForumFormatter
import app.cloud.AppConfig
import app.cloud.ForumRepository
import app.cloud.TokenFetcher
import app.comments.MediaAdapter
import app.ui.binding.FeedComposerBinding
import app.edgetoedge.EdgeToEdgeActivity
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sharedmodule.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.mediapicker.MediaPicker
import app.mediapicker.PickedMedia
import model.ForumAttachedFile
import model.ForumAttachment
import model.ForumComment
import model.ForumPost
import model.ForumSection
import app.richtext.RichTextHelper
import app.support.showError
import app.support.showSnackbar
import app.support.StringResolver

class ForumCommentCreateActivity : EdgeToEdgeActivity() {
    /**
     * SupervisorJob keeps one failed launch, such as an attachment delete, from cancelling the
     * other jobs in the scope. Dispatchers.Main lets each coroutine touch views directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var layoutManager : RecyclerView.LayoutManager? = null
    private lateinit var binding: FeedComposerBinding

    private var post: ForumPost? = null
    private var section: ForumSection? = null
    private var toComment: ForumComment? = null
    private var selfComment: ForumComment? = null

    private var adapter : MediaAdapter? = null
    /**
     * The attachments currently shown. An entry with a parseObjectId came from the edited comment
     * on the server, and one without it is a new local pick. The list is replaced on every change,
     * never mutated.
     */
    private var comments: List<MediaAdapter.Companion.RawImageDic> = listOf()

    private val mediaPicker = MediaPicker(this)

    /**
     * Called on every text change and once in onCreate, so the button is enabled only while the
     * input has some non-whitespace text.
     */
    private fun updateSubmitButton() {
        binding.submitButton.isEnabled = binding.input.getText().isNotBlank()
    }

    private fun submit() {
        ViewUtils.hapticFeedback(binding.submitButton)
        // The text is checked again here because the retry callback in onFailure calls submit
        // directly, without the button.
        if (binding.input.getText().isBlank())
            return showSnackbar(
                StringResolver.getStringById(this, "forum_no_comment"),
                StringResolver.getOkText(this), null
            )
        binding.submitButton.showLoading()

        // Only new local picks are uploaded, so entries that already have a parseObjectId are
        // skipped. A pick whose uri cannot be resolved to a file path is dropped silently. Size is
        // [width, height] taken from the thumbnail bitmap, so videos, which have no bitmap, get a
        // null size.
        val attachedFiles = comments.filter { it.url != null && it.parseObjectId == null }
            .mapNotNull {
                val filePath = ViewUtils.getFilePath(this, Uri.parse(it.url)) ?: return@mapNotNull null
                val imageSize = it.bitmap?.let { bitmap -> listOf(bitmap.width, bitmap.height) }
                ForumAttachedFile(path = filePath, size = imageSize)
            }
        // The trimmed text is converted to HTML, and each "</p>\n" becomes "</p><br>\n", so every
        // paragraph break also carries an explicit line break.
        val commentHtml = binding.input.getText().trim().toString().let { input ->
            HtmlCompat.toHtml(SpannedString(input), HtmlCompat.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)
                .replace("</p>\n", "</p><br>\n")
        }
        scope.launch {
            runCatching {
                val userSesId = AppConfig.getUserCode(this@ForumCommentCreateActivity)
                // A fresh session token is fetched for each attempt, including retries.
                val sessionToken = TokenFetcher.fetchToken(userSesId)

                // A non-null selfComment means edit mode. The update call passes no reply target,
                // because the edited comment keeps its own.
                if (selfComment != null) {
                    ForumRepository.updateForumCommentWithImages(
                        selfComment?.id, commentHtml, AppConfig.user?.id,
                        post?.id, section?.id, attachedFiles, sessionToken
                    ) { isCancelled, progress ->
                        with(ViewUtils) { showProgressOverlay(isCancelled, progress) }
                    }.let {
                        with(ViewUtils) { detachOverlay() }
                        // An edit returns RESULT_OK with no extras, so the caller never receives
                        // the scroll hint.
                        setResult(RESULT_OK)
                    }
                } else {
                    ForumRepository.createForumCommentWithImages(
                        commentHtml, AppConfig.user?.id,
                        post?.id, toComment?.id, section?.id, attachedFiles, sessionToken
                    ) { isCancelled, progress ->
                        with(ViewUtils) { showProgressOverlay(isCancelled, progress) }
                    }.let {savedComment ->
                        with(ViewUtils) { detachOverlay() }
                        // After a create, the reply tree is rebuilt and its first entry is
                        // compared with the saved comment to decide whether the caller should
                        // scroll.
                        val replyResponse = ForumRepository.buildReplyTree(section, post)
                        val oldToComment = replyResponse?.firstOrNull()
                        val result = Intent().apply {
                            // Scroll to the bottom for a top-level comment or when the saved comment heads the reply tree
                            if (toComment == null || oldToComment?.id == savedComment.id)
                                putExtra("scrollToBottom", true)
                        }
                        setResult(RESULT_OK, result)
                    }
                }
            }.onSuccess {
                // The overlay was already detached inside the block, so success only needs to
                // reset the button before closing.
                binding.submitButton.hideLoading()
                finish()
            }.onFailure {
                // Rethrown so that cancelling the scope in onDestroy is not shown as an error.
                if (it is CancellationException) throw it
                with(ViewUtils) { detachOverlay() }
                binding.submitButton.hideLoading()
                // The retry action calls submit again, which re-runs the whole flow, including
                // building the file list and the upload.
                this@ForumCommentCreateActivity.showError(it, true) { submit() }
            }
        }
    }


    /**
     * A video is added without decoding. An image whose thumbnail cannot be decoded is skipped
     * with no message. A null remoteUrl and id mark each new item as local.
     */
    private fun attachMedia(picked: PickedMedia) = scope.launch {
        val mediaItem = if (picked.type == PickedMedia.MediaType.VIDEO) {
            MediaAdapter.Companion.RawImageDic(
                picked.uri.toString(),
                null,
                null,
                null,
                ForumAttachment(null, picked.uri.toString(), null, "video", null)
            )
        } else {
            val thumbnail = picked.decodeThumbnail()
            if (thumbnail == null) return@launch
            MediaAdapter.Companion.RawImageDic(
                picked.uri.toString(),
                thumbnail,
                null,
                null,
                ForumAttachment(null, picked.uri.toString(), null, "image", null)
            )
        }
        comments = comments.plus(mediaItem)
        setupAdapter()
    }

    /**
     * The first call, from onCreate, creates the adapter and wires its remove callback. Every
     * later call only resubmits the current list.
     */
    private fun setupAdapter() = if (adapter == null)
        MediaAdapter(this) { attachment ->
            removeAttachment(attachment)
        }.let {
            adapter = it
            binding.list.adapter = it
            adapter?.submitMedia(comments)
        }
    else adapter?.submitMedia(comments)


    /**
     * Items are matched by url, so every entry with the same url is removed. The local list
     * changes right away, whether or not the remote delete later succeeds.
     */
    private fun removeAttachment(item: MediaAdapter.Companion.RawImageDic?) {
        comments = comments.filter { it.url != item?.url }

        adapter?.submitMedia(comments)

        // A server delete happens only for an item with a remoteUrl while editing. Items picked
        // for a new comment exist only locally.
        item?.remoteUrl?.let { _ ->
            if (selfComment == null) return@let
            scope.launch {
                runCatching {
                    val userSesId = AppConfig.getUserCode(this@ForumCommentCreateActivity)
                    val sessionToken = TokenFetcher.fetchToken(userSesId)
                    ForumRepository.deleteForumCommentAttachment(item.parseObjectId, section?.id, post?.id, selfComment?.id, AppConfig.user?.id, sessionToken)
                }.onSuccess { updatedComment ->
                    selfComment = updatedComment
                }.onFailure { e ->
                    this@ForumCommentCreateActivity.showError(e, true, null)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded before the result-code check, so the picker also receives cancelled results.
        mediaPicker.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            // Once the profile screen returns OK, the header shows the current user's avatar and
            // nickname in place of the quoted author.
            REQUEST_SET_PROFILE -> {
                binding.avatar.setImageResource(ForumFormatter.avatarResource(this, AppConfig.user))
                binding.counterText.text = AppConfig.user?.forumNickName
            }

            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FeedComposerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        layoutManager = LinearLayoutManager(this)
        binding.list.layoutManager = layoutManager

        // The order matters, because each lookup uses the ids resolved on the lines above it.
        section = intent.getStringExtra("sectionId")?.let { ForumRepository.findPost(it) }
        post = intent.getStringExtra("postId")?.let { ForumRepository.getCommentById(section?.id, it) }
        toComment = intent.getStringExtra("toCommentId")?.let { ForumRepository.findReply(section?.id, post?.id, it) }
        // For an edit, existing media become entries whose url also serves as remoteUrl, together
        // with the server id. That way submit does not upload them again and removeAttachment
        // deletes them remotely. toComment is then replaced with the edited comment's own target.
        intent.getStringExtra("selfCommentId")?.let { selfCommentId ->
            selfComment = ForumRepository.findReply(section?.id, post?.id, selfCommentId)
            selfComment?.medias?.let { medias ->
                comments = medias.map { MediaAdapter.Companion.RawImageDic(it.url, null, it.url, it.id, it) }
            }
            toComment = selfComment?.toComment
        }

        setSupportActionBar(binding.navBar.toolbar)
        binding.navBar.toolbar?.setNavigationOnClickListener { finish() }
        binding.submitButton.setOnClickListener { submit() }

        // Avatar + counter header
        val quotedComment = toComment
        val quotedPost = post
        if (quotedComment != null) {
            binding.avatar.setImageResource(ForumFormatter.avatarResource(this, quotedComment.participant))
            binding.counterText.text = quotedComment.displayName(this)
        } else if (quotedPost != null) {
            binding.avatar.setImageResource(ForumFormatter.avatarResource(this, quotedPost.participant))
            binding.counterText.text = quotedPost.resolveText(this)
        }

        // Quoted source block
        when {
            toComment != null -> RichTextHelper.bind(binding.headerText, toComment?.displayCommentText(this))
            post != null      -> RichTextHelper.bind(binding.headerText, post?.postText)
            else              -> {}
        }

        // Pre-fill with the edited comment's text, set the hint and watch for changes
        binding.input.bind(selfComment?.commentText, resources.getString(R.string.forum_comment_hint)) {
            updateSubmitButton()
        }
        binding.input.requestFocus()

        // Sets the initial button state for text that was pre-filled from an edited comment.
        updateSubmitButton()

        setupAdapter()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.forum_comment_create, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.menu_attach -> {
            ViewUtils.hapticFeedback(window.decorView.rootView)
            // A null result from the picker, such as a cancelled pick, is ignored.
            mediaPicker.pick(MediaPicker.PickType.ALL, true) { picked ->
                if (picked != null) attachMedia(picked)
            }
            super.onOptionsItemSelected(item)
        }
        R.id.menu_profile -> {
            ViewUtils.hapticFeedback(window.decorView.rootView)
            val intent = Intent(this, ForumProfileCreateActivity::class.java)
            startActivityForResult(intent, REQUEST_SET_PROFILE)
            super.onOptionsItemSelected(item)
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mediaPicker.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStop() {
        super.onStop()
        // Clears the button's loading state each time the screen stops.
        binding.submitButton.hideLoading()
    }

    override fun onDestroy() {
        // Cancels any running submit or delete coroutine before the activity is torn down. Their
        // CancellationException is rethrown rather than reported.
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * Request code that lets onActivityResult recognise the result from the profile screen.
         */
        private const val REQUEST_SET_PROFILE = 4997
    }
}
