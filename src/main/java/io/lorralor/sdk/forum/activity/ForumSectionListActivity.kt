/*
 * Shows the forum sections open to the current user, or a content view in place of the list when
 * the user is not eligible, the token fetch fails or no sections come back. onCreate builds the
 * view and a linear layout manager and then calls loadSections. loadSections checks eligibility,
 * fetches a token in a main-thread coroutine, asks ForumRepository to fetch sections, and reads
 * them back with listSections. Tapping a section opens ForumPostListActivity with request code
 * 4999. A successful result carrying a true "force" extra makes the adapter redraw its rows. The
 * coroutine scope is cancelled in onDestroy, so pending work stops with the activity.
 */
package io.lorralor.sdk.forum.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cloud.AppConfig
import app.cloud.ForumRepository
import app.cloud.TokenFetcher
import app.comments.SectionListAdapter
import app.edgetoedge.EdgeToEdgeActivity
import app.support.showError
import app.support.showSnackbar
import enums.AppType
import app.ui.binding.NavListBinding
import io.lorralor.sdk.common.util.ViewUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import model.CalendarEvent
import model.ForumSection

class ForumSectionListActivity: EdgeToEdgeActivity() {
    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope, so a later retry can
     * still launch in it.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    lateinit var binding: NavListBinding
    private var adapter: SectionListAdapter? = null
    private var layoutManager: RecyclerView.LayoutManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NavListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        layoutManager = LinearLayoutManager(this)
        binding.list.layoutManager = layoutManager
        AppConfig.user
        loadSections()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /**
     * The eligibility check depends on app type: APP uses canShowDiscussion, other types use
     * isNotForum. A user who is not eligible gets the content view and no fetch. Retry calls this again, so the check
     * is repeated each time.
     */
    private fun loadSections() {
        if(AppConfig.appType == AppType.APP) {
            if (!ForumRepository.canShowDiscussion(AppConfig.user?.campaign, AppConfig.user)) {
                binding.content.visibility = View.VISIBLE
                binding.list.visibility = View.GONE
                return
            }
        } else {
            if (!ForumRepository.isNotForum(AppConfig.user)) {
                binding.content.visibility = View.VISIBLE
                binding.list.visibility = View.GONE
                return
            }
        }
        scope.launch {
            val token = try {
                TokenFetcher.fetchToken(AppConfig.getUserCode(this@ForumSectionListActivity))
            } catch (e: Exception) {
                // Rethrowing CancellationException lets cancellation from onDestroy end the
                // coroutine instead of being reported as an error.
                if (e is CancellationException) throw e
                // The retry action calls loadSections again, which reruns the eligibility check
                // and the token fetch from the start.
                this@ForumSectionListActivity.showError(e, true) {
                    loadSections()
                }
                showEmpty()
                return@launch
            }
            binding.navBar.showLoading()
            // The callback receives null on success, the failure otherwise
            ForumRepository.fetchForumSections(
                AppConfig.partnerId, (AppConfig.user as? CalendarEvent)?.title, token
            ) { error ->
                binding.navBar.hideLoading()
                if (error != null) {
                    this@ForumSectionListActivity.showError(error, true) {
                        loadSections()
                    }
                    runOnUiThread {
                        showLoading()
                    }
                } else {
                    // The callback only reports an error, so the fetched sections are read back
                    // from the repository afterwards.
                    val sections = ForumRepository.listSections()
                    if (sections.isNotEmpty()) {
                        // A new adapter is built on each non-empty load, and it is attached to the
                        // list only in showSections.
                        adapter = SectionListAdapter(this@ForumSectionListActivity) {
                            openSection(it)
                        }
                        // View changes are posted with runOnUiThread, so they run on the main
                        // thread whatever thread calls the fetch callback.
                        runOnUiThread { showSections(sections) }
                    } else runOnUiThread { showEmpty() }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 4999 matches the request code used by openSection, so only results for that request code
        // are handled here.
        if (resultCode == Activity.RESULT_OK && requestCode == 4999) {
            data?.run {
                if(getBooleanExtra("force", false)) {
                    runOnUiThread {
                        // Redraws every row from the data the adapter already holds; no new fetch
                        // is made.
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    private fun showLoading() {
        binding.content.visibility = View.VISIBLE
        binding.list.visibility = View.GONE
    }

    private fun openSection(section: ForumSection) {
        ViewUtils.hapticFeedback(binding.root)
        val intent = Intent(this, ForumPostListActivity::class.java).apply {
            putExtra("sectionId", section.id)
        }
        // Started for a result so that onActivityResult can refresh the list when the post list
        // returns force.
        startActivityForResult(intent, 4999)
    }

    private fun showSections(list: List<ForumSection>) {
        binding.content.visibility = View.GONE
        binding.list.visibility = View.VISIBLE
        // The adapter is attached here and not in onCreate, so the list has no adapter until the
        // first non-empty load.
        binding.list.adapter = adapter
        adapter?.submitSections(list)
    }

    private fun showEmpty() {
        binding.content.visibility = View.VISIBLE
        binding.list.visibility = View.GONE
    }

    companion object
}
