/*
 * Runs a screen for writing a new forum post, or editing an existing one, with a title, a
 * rich-text body and image or video attachments. onCreate resolves the section and post from
 * intent extras, fills the fields, and seeds the attachment list from the post's stored media.
 * Picking and removing media replaces the shared attachments list and pushes it to one lazily
 * created MediaAdapter. Submitting validates both fields, converts the body to HTML, uploads only
 * attachments that are not yet stored, and returns RESULT_OK to the caller. All network work runs
 * in a main-thread coroutine scope that is cancelled in onDestroy.
 */
package io.lorralor.sdk.forum.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.Spanned
import android.text.SpannedString
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import forum.ForumFormatter
import app.cloud.AppConfig
import app.cloud.ForumRepository
import app.cloud.TokenFetcher
import app.comments.MediaAdapter
import app.ui.binding.BoxedFormBinding
import app.edgetoedge.EdgeToEdgeActivity
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sharedmodule.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.mediapicker.MediaPicker
import app.mediapicker.PickedMedia
import model.AttachmentData
import model.ForumAttachedFile
import model.ForumPost
import model.ForumSection
import app.support.showError
import app.support.showSnackbar

class ForumPostCreateActivity : EdgeToEdgeActivity() {

    companion object {
        const val EXTRA_SECTION_ID = "sectionId"
        const val EXTRA_POST_ID = "postId"
        /**
         * Put into the result intent as true after a successful create or update, so the caller
         * can refresh.
         */
        const val EXTRA_FORCE_UPDATE = "forceUpdate"
        /**
         * Request code that lets onActivityResult tell the profile editor's result apart from
         * results forwarded to the media picker.
         */
        private const val REQUEST_FORUM_PROFILE = 4997
    }

    private lateinit var binding: BoxedFormBinding
    /**
     * Runs on the main thread so coroutines can touch views directly; onDestroy cancels it,
     * stopping any in-flight delete or submit.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)
    private val mediaPicker = MediaPicker(this)
    private lateinit var layoutManager: RecyclerView.LayoutManager

    private var section: ForumSection? = null
    private var post: ForumPost? = null
    /**
     * An immutable list that is replaced on every change and then resubmitted to the adapter,
     * never changed in place.
     */
    private var attachments: List<MediaAdapter.Companion.RawImageDic> = emptyList()
    private var adapter: MediaAdapter? = null

    private val submitListener = View.OnClickListener { onSubmitClick(it) }

    override fun onCreate(inState: Bundle?) {
        super.onCreate(inState)
        binding = BoxedFormBinding.inflate(layoutInflater)
        setContentView(binding.root)
        layoutManager = LinearLayoutManager(this)
        setSupportActionBar(binding.navBar.toolbar)
        binding.navBar.toolbar?.setNavigationOnClickListener { finishActivity(it) }
        binding.list.layoutManager = layoutManager

        // The section is resolved first because the post lookup below needs the section's
        // objectId; a missing extra leaves either field null.
        intent.getStringExtra(EXTRA_SECTION_ID)?.let { section = ForumRepository.findPost(it) }
        intent.getStringExtra(EXTRA_POST_ID)?.let {
            post = ForumRepository.getCommentById(section?.objectId, it)
        }

        val user = AppConfig.user
        binding.avatar.setImageResource(ForumFormatter.avatarResource(this, user?.forumEmoji))
        binding.title.text = user?.forumNickName

        // The body field starts with the stored post text when editing and reports each change to
        // onTitleChanged.
        binding.input.bind(post?.postText, resources.getString(R.string.forum_post_content_hint)) { onTitleChanged(it?.toString()) }
        binding.input.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        binding.boxedField.setHintText(resources.getString(R.string.forum_post_title_hint))
        // The title field reports its changes to onBodyChanged, which rechecks whether both fields
        // are filled.
        binding.boxedField.addTextChangeCallbacks(null, null, ::onBodyChanged)
        binding.boxedField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        binding.confirmButton.setOnClickListener(submitListener)
        // Starts disabled and is only enabled by updateSubmitButton once the title and body are
        // both non-blank.
        binding.confirmButton.isEnabled = false

        // A loaded post switches the screen to edit mode: its title is prefilled and the bar shows
        // the edit heading; otherwise the create heading is shown.
        post?.let {
            binding.boxedField.textField.setText(it.postTitle)
            binding.navBar.setTitleText(resources.getString(R.string.forum_post_edit_title))
        } ?: binding.navBar.setTitleText(resources.getString(R.string.forum_post_create_title))

        // Stored media get remoteUrl and parseObjectId set, which marks them as already on the
        // server for removal and upload filtering.
        post?.medias?.map { media ->
            MediaAdapter.Companion.RawImageDic(
                url = media.url,
                bitmap = null,
                attachedMedia = media,
                remoteUrl = media.url,
                parseObjectId = media.id
            )
        }?.let { attachments = it }

        refreshMediaList()
        binding.boxedField.requestFocus()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.forum_post_create, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_attach_media -> {
                ViewUtils.hapticFeedback(window.decorView.rootView)
                // The callback ignores a null pick, so cancelling the picker changes nothing.
                mediaPicker.pick(MediaPicker.PickType.ALL, dimensions = true) { picked ->
                    picked?.let(::onMediaPicked)
                }
            }
            R.id.action_edit_profile -> {
                ViewUtils.hapticFeedback(window.decorView.rootView)
                val intent = Intent(this, ForumProfileCreateActivity::class.java)
                startActivityForResult(intent, REQUEST_FORUM_PROFILE)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
        binding.confirmButton.hideLoading()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Videos are added without a bitmap; for any other type a thumbnail is decoded, and if
     * decoding fails the method returns without adding anything.
     */
    private fun onMediaPicked(picked: PickedMedia) {
        val uri = picked.uri.toString()
        val item = when (picked.type) {
            PickedMedia.MediaType.VIDEO -> MediaAdapter.Companion.RawImageDic(
                url = uri,
                attachedMedia = AttachmentData(url = uri, type = "video")
            )
            else -> {
                val bitmap = picked.decodeThumbnail() ?: return
                MediaAdapter.Companion.RawImageDic(
                    url = uri,
                    bitmap = bitmap,
                    attachedMedia = AttachmentData(url = uri, type = "image")
                )
            }
        }
        attachments = attachments + item
        refreshMediaList()
    }

    /**
     * Creates the adapter, with its removal callback, on the first call only and attaches it to
     * the list; later calls just resubmit the current attachments.
     */
    private fun refreshMediaList() {
        val a = adapter
        if (a == null) {
            val fresh = MediaAdapter(this) { onMediaRemoved(it) }
            adapter = fresh
            binding.list.adapter = fresh
            fresh.submitMedia(attachments)
        } else {
            a.submitMedia(attachments)
        }
    }

    /**
     * Removal is matched by url, so every entry sharing that url disappears. Only when editing a
     * post and the item has a remoteUrl is the server asked to delete it first, with the local
     * list updated only after that call succeeds.
     */
    private fun onMediaRemoved(item: MediaAdapter.Companion.RawImageDic?) {
        if (post != null && item?.remoteUrl != null) {
            // Attachments already stored on the server are deleted there first
            scope.launch {
                binding.navBar.showLoading()
                try {
                    val user = AppConfig.getUserCode(this@ForumPostCreateActivity)
                    val token = TokenFetcher.fetchToken(user)
                    val updated = ForumRepository.deleteForumPostAttachment(
                        item.parseObjectId, post?.objectId, AppConfig.user?.objectId, token
                    )
                    // The server returns the updated post, which replaces the local copy so later
                    // submits use its current state.
                    post = updated
                    attachments = attachments.filter { it.url != item.url }
                    adapter?.submitMedia(attachments)
                } catch (err: Throwable) {
                    showError(err, true, null)
                }
                // Runs after both success and a caught error, so the bar's loading indicator is
                // always cleared.
                binding.navBar.hideLoading()
            }
        } else {
            attachments = attachments.filter { it.url != item?.url }
            adapter?.submitMedia(attachments)
        }
    }

    private fun onSubmitClick(button: View) {
        ViewUtils.hapticFeedback(button)
        binding.confirmButton.showLoading()
        submitPost()
    }

    private fun onTitleChanged(text: String?) {
        // Only non-blank body text triggers a recheck, so blank body text leaves the button's
        // enabled state unchanged.
        text?.takeIf { it.isNotBlank() }?.let { updateSubmitButton() }
    }

    private fun onBodyChanged(@Suppress("UNUSED_PARAMETER") e: Editable?) {
        updateSubmitButton()
    }

    private fun updateSubmitButton() {
        // Enabled only if both the title and the body hold non-whitespace text.
        binding.confirmButton.isEnabled =
            binding.boxedField.text.isNotBlank() && binding.input.getText().isNotBlank()
    }

    /**
     * The two checks repeat the button rule, so a submit, including a retry from the error dialog,
     * still stops with a toast if either field is blank.
     */
    private fun submitPost() {
        if (binding.boxedField.text.isBlank()) {
            Toast.makeText(this, R.string.forum_post_required_fields, Toast.LENGTH_LONG).show()
            return
        }
        if (binding.input.getText().isBlank()) {
            Toast.makeText(this, R.string.forum_post_required_fields, Toast.LENGTH_LONG).show()
            return
        }

        val activity = this
        // Only local media that has not been uploaded yet
        val toUpload = attachments.filter { it.url != null && it.parseObjectId == null }
        // Files whose path cannot be resolved are dropped; size is sent only when a bitmap exists.
        // For example, two stored images plus one new image give a single entry with its [width,
        // height].
        val files = toUpload.mapNotNull { item ->
            ViewUtils.getFilePath(this, Uri.parse(item.url))?.let { path ->
                ForumAttachedFile(path, item.bitmap?.let { listOf(it.width, it.height) })
            }
        }

        scope.launch {
            try {
                val user = AppConfig.getUserCode(activity)
                val token = TokenFetcher.fetchToken(user)
                // Adds a <br> after every closing paragraph tag.
                val spanned: Spanned = SpannedString(binding.input.getText())
                val html = HtmlCompat.toHtml(spanned, HtmlCompat.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)
                    .replace("</p>\n", "</p><br>\n")
                val title = binding.boxedField.text.trim().toString()
                val existing = post
                // Forwards upload progress, as bytes done and total, to a progress overlay that
                // both the success and error paths later detach.
                val progress = { progress: Long, total: Long ->
                    with(ViewUtils) { activity.showProgressOverlay(progress, total) }
                }
                val message: Int
                // The update call is chosen when a post was loaded at start; otherwise a new post
                // is created with the same fields.
                if (existing != null) {
                    ForumRepository.updateForumPostWithImages(
                        attachedFiles = files,
                        campaignId = AppConfig.partnerId,
                        participantId = AppConfig.user?.objectId,
                        newPostId = post?.objectId,
                        postTitle = title,
                        postText = html,
                        sectionId = section?.objectId,
                        userCode = token,
                        uploadCallback = progress
                    )
                    message = R.string.forum_post_updated
                } else {
                    ForumRepository.createForumPostWithImages(
                        attachedFiles = files,
                        campaignId = AppConfig.partnerId,
                        participantId = AppConfig.user?.objectId,
                        newPostId = post?.objectId,
                        postTitle = title,
                        postText = html,
                        sectionId = section?.objectId,
                        userCode = token,
                        uploadCallback = progress
                    )
                    message = R.string.forum_post_created
                }
                with(ViewUtils) { activity.detachOverlay() }
                activity.showSnackbar(activity.resources.getString(message), null, null)
                val resultIntent = Intent().apply { putExtra(EXTRA_FORCE_UPDATE, true) }
                activity.setResult(Activity.RESULT_OK, resultIntent)
                activity.finish()
            } catch (error: Throwable) {
                // Cancellation from onDestroy is rethrown so the coroutine ends quietly instead of
                // showing an error.
                if (error is CancellationException) throw error
                with(ViewUtils) { activity.detachOverlay() }
                binding.confirmButton.hideLoading()
                // The retry action calls submitPost again, which rereads the fields and
                // attachments as they are at that moment.
                showError(error, true) { submitPost() }
            }
        }
    }

    private fun finishActivity(@Suppress("UNUSED_PARAMETER") ignored: View) {
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to the media picker first; only a successful profile edit also
        // refreshes the avatar and nickname.
        mediaPicker.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_FORUM_PROFILE) {
            binding.avatar.setImageResource(ForumFormatter.avatarResource(this, AppConfig.user))
            binding.title.text = AppConfig.user?.forumNickName
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so the media picker can continue a pick that was waiting on a permission
        // grant.
        mediaPicker.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
