/*
 * Shows the posts of one forum section in a pull-to-refresh list, with a round button that opens
 * post creation, or profile creation when the user has no profile yet. onCreate resolves the
 * section from the intent and calls fetchPosts. fetchPosts either shows the posts already held by
 * ForumRepository or fetches a token and then a fresh list. Every network outcome goes through
 * handleFetchResult, which stops the spinners and then shows either an error with a retry or the
 * list. Results from child screens re-submit the sorted posts and mark this screen's own result so
 * its caller redraws.
 */
package io.lorralor.sdk.forum.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cloud.AppConfig
import app.cloud.ForumRepository
import app.cloud.TokenFetcher
import app.comments.PostListAdapter
import app.edgetoedge.EdgeToEdgeActivity
import app.support.showError
import app.support.showSnackbar
import app.ui.binding.RefreshableListBinding
import io.lorralor.sdk.common.util.ViewUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import model.ForumPost
import model.ForumSection

class ForumPostListActivity : EdgeToEdgeActivity() {

    companion object {

        /**
         * These keys are read from this screen's incoming intent and also written into the intents
         * sent to child screens.
         */
        const val SECTION_ID = "sectionId"
        const val POST_ID = "postId"
        /**
         * These request codes tell onActivityResult which child screen returned.
         */
        const val PROFILE_CREATE_REQUEST_CODE = 4997
        const val POST_CREATE_REQUEST_CODE = 4998
        const val POST_UPDATE_REQUEST_CODE = 4999
    }

    /**
     * The Main dispatcher lets coroutines touch views directly, and SupervisorJob keeps one failed
     * child from cancelling the others. onDestroy cancels the scope, so in-flight fetches stop
     * with the screen.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var adapter: PostListAdapter? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var section: ForumSection? = null

    private var postCount = 0

    private lateinit var binding: RefreshableListBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = RefreshableListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.refreshLayout.setOnRefreshListener { onRefreshTriggered() }

        // Without a section id in the extras, section stays null and null is what gets passed to
        // every ForumRepository call below.
        intent.extras?.getString(SECTION_ID)?.let { sectionId ->
            section = ForumRepository.findPost(sectionId)
            postCount = section?.postCount ?: 0
        }

        layoutManager = LinearLayoutManager(this)
        binding.recyclerView.layoutManager = layoutManager

        binding.navigationBar.setTitleText(section?.sectionName)
        binding.roundButton.setOnClickListener { view -> onCreatePostClick(view) }

        // Passing false lets posts the repository already holds appear without a network round
        // trip.
        fetchPosts(false)
    }

    override fun onStop() {
        super.onStop()

        // This undoes the showLoading started in onCreatePostClick, so the button is not left
        // spinning when the user returns.
        binding.roundButton.showContent()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun onRefreshTriggered() {
        fetchPosts(true)
    }

    private fun onCreatePostClick(view: View) {
        ViewUtils.hapticFeedback(view)
        binding.roundButton.showLoading()

        // A user without a profile is sent to create one first, and that screen's OK result only
        // refreshes the list.
        if (AppConfig.hasUserProfile()) {
            val accountForm = Intent(this, ForumPostCreateActivity::class.java)
            accountForm.putExtra(SECTION_ID, section?.id)

            startActivityForResult(accountForm, POST_CREATE_REQUEST_CODE)
        } else {
            startActivityForResult(
                Intent(this, ForumProfileCreateActivity::class.java),
                PROFILE_CREATE_REQUEST_CODE
            )
        }
    }

    /**
     * When force is true the cache is skipped. For example, the first open with cached posts shows
     * them at once, while a pull-to-refresh passes true and always goes through the token and
     * fetch path.
     */
    private fun fetchPosts(force: Boolean) {
        val posts = ForumRepository.listCommentsOf(section)

        scope.launch {

            if (!force && posts != null) {
                showPostList()
                return@launch
            }

            binding.navigationBar.showLoading()

            val token = try {
                TokenFetcher.fetchToken(AppConfig.getUserCode(this@ForumPostListActivity))
            } catch (e: Exception) {
                // A token failure goes through the same handler as a fetch error, so the spinners
                // stop and the retry prompt appears.
                return@launch handleFetchResult(e)
            }

            val partnerId = AppConfig.partnerId

            // The callback receives null on success or the failure, and both cases end in
            // handleFetchResult.
            ForumRepository.fetchForumPosts(
                section,
                partnerId,
                token,
            ) { error ->
                handleFetchResult(error)
            }
        }
    }

    private fun handleFetchResult(error: Throwable?) {
        stopRefreshing()

        if (error != null) {
            // The retry action forces a network fetch rather than reusing the cache.
            this.showError(error, true) {
                fetchPosts(true)
            }
        } else {
            showPostList()
        }
    }

    private fun stopRefreshing() {
        binding.navigationBar.hideLoading()

        if (binding.refreshLayout.isRefreshing) {
            binding.refreshLayout.isRefreshing = false
        }
    }

    private fun showPostList() {
        // The first call creates the adapter, and attachAdapter both attaches it and submits the
        // posts. Later calls only re-submit the sorted posts to the existing adapter.
        if (adapter == null) {
            adapter = PostListAdapter(this) { post -> openPostDetail(post) }

            runOnUiThread {
                attachAdapter()
            }
        } else {
            adapter?.submitPosts(ForumRepository.sortedPosts(section))
        }
    }

    private fun openPostDetail(post: ForumPost?) {
        // A null post is ignored, so nothing opens.
        post?.let {
            val accountForm = Intent(this, ForumPostDetailActivity::class.java)
            accountForm.putExtra(POST_ID, it.id)
            accountForm.putExtra(SECTION_ID, section?.id)
            startActivityForResult(accountForm, POST_UPDATE_REQUEST_CODE)
        }
    }

    private fun attachAdapter() {
        binding.recyclerView.adapter = adapter
        adapter?.submitPosts(ForumRepository.sortedPosts(section))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other result code leaves both the list and this screen's result unchanged.
        if (resultCode == RESULT_OK) {
            // Tells the section list to redraw.
            setResult(RESULT_OK, Intent().putExtra("force", true))
            when (requestCode) {
                POST_CREATE_REQUEST_CODE -> {
                    binding.navigationBar.showLoading()

                    // The list scrolls now and again after the delay, so it also lands at the top
                    // once the new post has been submitted. The delayed call hides the loading
                    // shown just above.
                    binding.recyclerView.smoothScrollToPosition(0)
                    adapter?.submitPosts(ForumRepository.sortedPosts(section))

                    ViewUtils.runAfterDelay(1f) {
                        scrollToTop()
                    }
                }
                POST_UPDATE_REQUEST_CODE -> {
                    adapter?.submitPosts(ForumRepository.sortedPosts(section))
                }
                PROFILE_CREATE_REQUEST_CODE -> {
                    adapter?.submitPosts(ForumRepository.sortedPosts(section))
                }
            }
        }
    }

    private fun scrollToTop() {
        binding.recyclerView.smoothScrollToPosition(0)

        binding.navigationBar.hideLoading()
    }

}
