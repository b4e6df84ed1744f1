/*
 * Shows a community home screen: a paged main banner with left and right arrows, a grid of up to
 * four sub-banners, and a short thread list that can switch to one sub-board's threads.
 * setCommunityInfo builds a new view model from the info and calls initView, which finds the child
 * views, lays out the banners for the current orientation and wires the arrows, the thread list
 * and the header buttons. The view model holds the shared state: banner and thread lists, the
 * pager position and the board id and title chosen by a sub-banner click. The "show all" button
 * later sends that board id and title to the banner listener. Both listeners must be set before
 * setCommunityInfo, because initView reads them as lateinit properties.
 */
package com.callalin.platform.ui.community

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Community
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.util.NUILoginUtil
import com.callalin.platform.ui.community.interfaces.NUICommunityContentView
import com.callalin.platform.ui.community.interfaces.NUICommunityHomeViewBase
import com.callalin.platform.ui.community.interfaces.NUICommunitySubBannerCallback
import com.callalin.platform.ui.community.models.NUICommunityBanner
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.community.models.NUICommunityThread
import com.callalin.platform.ui.community.models.NUICommunityThreadsInfo
import com.callalin.platform.ui.community.models.getSubBoardLabelColorInfos
import com.callalin.platform.ui.util.NUILocaleManager

class NUICommunityHomeType6View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NUICommunityHomeViewBase(context, attrs, defStyleAttr), NUICommunityContentView, NUICommunitySubBannerCallback {

    /**
     * Null until setCommunityInfo runs; each later use either checks for null first or relies on
     * initView having returned early without it.
     */
    private var viewModel: NUICommunityHomeType6ViewModel? = null
    /**
     * Reading this before setBannerListener assigns it throws
     * UninitializedPropertyAccessException; only setScreenOrientation checks isInitialized first.
     */
    private lateinit var bannerListener: (NUICommunityBanner) -> Unit
    /**
     * Not checked anywhere, so setThreadListener must run before setCommunityInfo, or
     * setupThreadRecycler throws.
     */
    private lateinit var threadListener: (NUICommunityThread) -> Unit


    private lateinit var mainBannerPager: ViewPager2
    private lateinit var leftIndicator: ImageView
    private lateinit var rightIndicator: ImageView
    private lateinit var threadRecyclerView: RecyclerView
    private lateinit var subBannerView: GridLayout
    private lateinit var mainBannerArea: ConstraintLayout
    private lateinit var btnShowLeftImg: View
    private lateinit var btnShowAllArea: View
    private lateinit var threadHeaderArea: ViewGroup

    private lateinit var emptyThread: ViewGroup
    private lateinit var emptyThreadText: TextView
    /**
     * Kept so that a repeated initView unregisters the earlier callback instead of stacking a
     * second one on the same pager.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * Kept so that a repeated setup removes the earlier divider instead of drawing two.
     */
    private var threadDivider: DividerItemDecoration? = null


    /**
     * Runs again on every setCommunityInfo, so each setup step replaces or removes what an earlier
     * run registered.
     */
    override fun initView() {
        ToyLog.d(Community.COMMUNITY, "NUICommunityHomeType6View initView called")
        if (viewModel == null) return

        findViews()

        // Reading bannerListener here throws if it was never set, before setScreenOrientation's
        // own check is reached.
        mainBannerPager.adapter = NUICommunityHomeType6MainBannerPagerAdapter(context, viewModel!!, bannerListener)

        // Applies the orientation-dependent banner sizes and sub-banner grid, and moves the pager
        // to the view model's target position.
        setScreenOrientation(NUILoginUtil.getOrientation(context))

        setupBannerIndicators()
        setupThreadRecycler()
        setupButtonActions()

        if (viewModel!!.isAutoScrollEnabled) {
            viewModel!!.startAutoScroll(mainBannerPager)
        }
    }

    private fun findViews() {
        mainBannerPager = requireViewById(R.id.main_banner_pager)
        leftIndicator = requireViewById(R.id.left_indicator)
        rightIndicator = requireViewById(R.id.right_indicator)
        threadRecyclerView = requireViewById(R.id.thread_recyclerView)
        subBannerView = requireViewById(R.id.sub_banner_view)
        mainBannerArea = requireViewById(R.id.bannerArea)
        btnShowLeftImg = requireViewById(R.id.btn_show_left_img)
        btnShowAllArea = requireViewById(R.id.btn_show_all_area)
        threadHeaderArea = requireViewById(R.id.thread_header_area)

        emptyThread = requireViewById(R.id.empty_thread)
        emptyThreadText = requireViewById(R.id.empty_thread_text)
    }

    private fun setupBannerIndicators() {
        // The old callback is removed first, so a refresh that now has fewer banners leaves no
        // stale arrow logic behind.
        pageChangeCallback?.let { mainBannerPager.unregisterOnPageChangeCallback(it) }
        pageChangeCallback = null
        // The arrows appear only with seven or more main banners: with 6 both stay hidden and no
        // callback is registered, with 7 they are wired below.
        if (viewModel!!.mainBanner.size < 7) {
            leftIndicator.visibility = GONE
            rightIndicator.visibility = GONE
            return
        }

        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Index of the last page: with 8 items size is 7, so position 0 hides the left
                // arrow and position 7 hides the right one.
                val size = (mainBannerPager.adapter?.itemCount ?: 0) - 1
                leftIndicator.visibility = if (position == 0) GONE else VISIBLE
                rightIndicator.visibility = if (position == size) GONE else VISIBLE
                // Records the selected page in the view model on every page change.
                viewModel!!.lastIndexOnPager = position
            }
        }.also { mainBannerPager.registerOnPageChangeCallback(it) }

        leftIndicator.setOnClickListener {
            if (mainBannerPager.currentItem > 0) {
                mainBannerPager.setCurrentItem(mainBannerPager.currentItem - 1)
            }
        }

        rightIndicator.setOnClickListener {
            val next = mainBannerPager.currentItem + 1
            // With no adapter, max is -1, so the click does nothing.
            val max = (mainBannerPager.adapter?.itemCount ?: 0) - 1
            if (next <= max) {
                mainBannerPager.setCurrentItem(next)
            }
        }
    }

    private fun setupThreadRecycler() {
        threadRecyclerView.layoutManager =
            LinearLayoutManager(threadRecyclerView.context, RecyclerView.VERTICAL, false)
        val adapter = NUICommunityHomeType6ThreadAdapter(threadRecyclerView.context, viewModel!!, threadListener)
        // The home list shows at most MAX_THREAD_COUNT threads; the view model keeps the full
        // list.
        adapter.submitList(viewModel!!.threads.take(MAX_THREAD_COUNT))
        // Scroll position is restored only once the adapter holds items, so an empty first pass
        // does not use up the saved state.
        adapter.stateRestorationPolicy =
            RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        adapter.subBannerLabelColorInfos =
            getSubBoardLabelColorInfos(
                viewModel!!.subBanner
            )

        // Checking the full list gives the same answer as checking the capped one, since take(4)
        // is empty only when the list is.
        emptyThread.visibility = if (viewModel!!.threads.isEmpty()) VISIBLE else GONE
        emptyThreadText.text =
            NUILocaleManager.localizedContext(adapter.context)
                .getString(R.string.npres_community_no_main_news_type4)

        threadRecyclerView.visibility = if (viewModel!!.threads.isEmpty()) GONE else VISIBLE

        threadRecyclerView.adapter = adapter
        val dividerItemDecoration = DividerItemDecoration(threadRecyclerView.context, DividerItemDecoration.VERTICAL)
        val drawable = GradientDrawable()
        drawable.setColor(Color.parseColor("#FFF1F1F1"))
        // One dp in whole pixels, truncated: density 2.75 gives 2 px.
        val pixel = (threadRecyclerView.context.resources.displayMetrics.density).toInt()
        // Width 0 is fine because a vertical DividerItemDecoration uses only the drawable's height
        // and stretches it across the row.
        drawable.setSize(0, pixel)

        dividerItemDecoration.setDrawable(drawable)
        // Removes the divider added by an earlier setup before adding the new one.
        threadDivider?.let { threadRecyclerView.removeItemDecoration(it) }
        threadDivider = dividerItemDecoration
        threadRecyclerView.addItemDecoration(dividerItemDecoration)
    }

    private fun setupButtonActions() {
        btnShowLeftImg.setOnClickListener {
            threadHeaderArea.visibility = GONE
            // Uses the count that resetThreads returns; if the adapter is missing or of another
            // type, the count falls back to 0 and the empty state shows.
            val count = (threadRecyclerView.adapter as? NUICommunityHomeType6ThreadAdapter)?.resetThreads() ?: 0

            emptyThread.visibility = if (count > 0) GONE else VISIBLE
            emptyThreadText.text =
                NUILocaleManager.localizedContext(context)
                    .getString(R.string.npres_community_no_main_news_type4)

            threadRecyclerView.visibility = (if (count > 0) VISIBLE else GONE)

            // Clearing the selection means a later "show all" click sends empty board id and title
            // until a TAB sub-banner is clicked again.
            viewModel!!.selectedSubBannerBoardId = ""
            viewModel!!.selectedSubBannerTitle = ""
        }

        btnShowAllArea.setOnClickListener {
            // Builds a BOARD-link banner from the board id and title stored by the last TAB
            // sub-banner click.
            bannerListener.invoke(
                NUICommunityBanner(
                    title = viewModel!!.selectedSubBannerTitle,
                    linkType = NUICommunityBanner.LinkType.BOARD,
                    linkValue = viewModel!!.selectedSubBannerBoardId,
                )
            )
        }
    }

    override fun setBannerListener(bannerCallback: ((NUICommunityBanner) -> Unit)?) {
        ToyLog.d(Community.COMMUNITY, "NUICommunityHomeType6View setBannerListener called")
        // A null callback returns without assigning, so the earlier listener stays in place, or
        // the property stays unset.
        bannerListener = bannerCallback ?: return
    }

    override fun setThreadListener(threadCallback: ((NUICommunityThread) -> Unit)?) {
        ToyLog.d(Community.COMMUNITY, "NUICommunityHomeType6View setThreadListener called")
        threadListener = threadCallback ?: return
    }

    override fun setCommunityInfo(communityInfo: NUICommunityInfo?) {
        communityInfo ?: return
        // Each call replaces the view model, which drops the stored pager position and sub-banner
        // selection.
        viewModel = NUICommunityHomeType6ViewModel(communityInfo)
        initView()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun setScreenOrientation(orientation: Int) {
        // Before a view model and banner listener exist, the child views have not been found, so
        // nothing here can run.
        if (viewModel == null || !::bannerListener.isInitialized) return

        // Auto-scroll is stopped before the pager gets a new adapter and started again on the same
        // pager after repositioning.
        if (viewModel!!.isAutoScrollEnabled) viewModel!!.stopAutoScroll()

        // A fresh adapter makes every page bind again for the new orientation.
        mainBannerPager.adapter = NUICommunityHomeType6MainBannerPagerAdapter(context, viewModel!!, bannerListener)

        adjustMainBannerHeight(mainBannerArea, orientation)
        // The child count is capped at 4, matching the four slots that bindSubBanners fills.
        updateSubBannerGrid(orientation, subBannerView.childCount.coerceAtMost(4))
        bindSubBanners(subBannerView, viewModel!!.subBanner, orientation)
        adjustSubBannerHeight(subBannerView, orientation)
        subBannerView.requestLayout()

        // Jumps without animation, so the restored page appears at once.
        mainBannerPager.setCurrentItem(viewModel!!.targetPosition, false)

        if (viewModel!!.isAutoScrollEnabled) viewModel!!.startAutoScroll(mainBannerPager)
    }

    private fun adjustMainBannerHeight(mainBanner: View, orientation: Int) {
        val layoutParams = mainBanner.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.dimensionRatio = viewModel!!.calcMainBannerRatio(orientation)
        mainBanner.layoutParams = layoutParams
    }

    /**
     * Landscape puts the children in one row of four columns; portrait uses a 2x2 grid, for
     * example child 3 goes to column 3 % 2 = 1 and row 3 / 2 = 1. The 1f weights share the space
     * equally.
     */
    private fun updateSubBannerGrid(orientation: Int, childN: Int) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            for (i in 0 until childN) {
                val iv = subBannerView.getChildAt(i)
                val lp = iv.layoutParams as GridLayout.LayoutParams
                lp.rowSpec = GridLayout.spec(0, 1f)
                lp.columnSpec = GridLayout.spec(i, 1f)
                iv.layoutParams = lp
            }
            subBannerView.rowCount = 1
            subBannerView.columnCount = 4
        } else {
            for (i in 0 until childN) {
                val iv = subBannerView.getChildAt(i)
                val lp = iv.layoutParams as GridLayout.LayoutParams
                lp.columnSpec = GridLayout.spec(i % 2, 1f)
                lp.rowSpec = GridLayout.spec(i / 2, 1f)
                iv.layoutParams = lp
            }
            subBannerView.columnCount = 2
            subBannerView.rowCount = 2
        }
    }

    private fun bindSubBanners(grid: GridLayout, banners: List<NUICommunityBanner>, orientation: Int) {
        for (i in 0 until 4) {
            // Children that are not ImageViews are skipped, and so are missing children, because
            // getChildAt returns null past the end and the safe cast fails.
            val iv = grid.getChildAt(i) as? ImageView ?: continue
            val banner = banners.getOrNull(i)
            if (banner != null) {
                // Picks the image URL for the orientation; a null or empty URL falls back to the
                // default drawable.
                val imgUrl = viewModel!!.selectBannerImageUrl(banner, orientation)
                if (!imgUrl.isNullOrEmpty()) {
                    Glide.with(iv).load(imgUrl).into(iv)
                } else {
                    iv.setImageResource(R.drawable.community_type6_sub_banner_default)
                }
                // Every click notifies the listener; only TAB-linked banners also store their
                // board id and title for "show all", with null values stored as "".
                iv.setOnClickListener {
                    bannerListener.invoke(banner)
                    if (banner.linkType == NUICommunityBanner.LinkType.TAB) {
                        viewModel!!.selectedSubBannerBoardId = banner.linkValue ?: ""
                        viewModel!!.selectedSubBannerTitle = banner.title ?: ""
                    }
                }
            } else {
                // Empty slots lose any earlier click listener, so a tap cannot reopen a banner
                // from earlier data.
                iv.setOnClickListener(null)
                iv.setImageResource(R.drawable.community_type6_sub_banner_default)
            }
        }
    }

    private fun adjustSubBannerHeight(grid: GridLayout, orientation: Int) {
        val param = grid.layoutParams as ConstraintLayout.LayoutParams
        param.dimensionRatio = viewModel!!.calcSubBannerRatio(orientation)
        grid.layoutParams = param
    }

    override fun setSubBoardThreads(
        subBoardId: Int,
        threadsResponse: NUICommunityThreadsInfo
    ) {
        // A non-null view model means initView has run findViews, so the lateinit views below are
        // set.
        if (viewModel == null) return
        val adapter = threadRecyclerView.adapter as? NUICommunityHomeType6ThreadAdapter
        viewModel!!.subBannerTitle = threadsResponse.boardTitle ?: ""
        // Threads flagged isAosHide are dropped, and unlike the home list this list is not capped
        // at MAX_THREAD_COUNT.
        val threads = threadsResponse.threads.filter { !it.isAosHide }
        adapter?.submitList(threads)
        emptyThread.visibility = if (threads.isEmpty()) VISIBLE else GONE
        // The empty state here uses the no-posts text, not the no-main-news text of the home list.
        emptyThreadText.text =
            NUILocaleManager.localizedContext(context)
                .getString(R.string.npres_community_no_posts)
        threadRecyclerView.visibility = (if (threads.isEmpty()) GONE else VISIBLE)
        // Shows the header whose back button restores the home threads and clears the selection.
        threadHeaderArea.visibility = VISIBLE
    }


    companion object {
        /**
         * Most threads shown in the home list, applied in setupThreadRecycler.
         */
        private const val MAX_THREAD_COUNT = 4
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops auto-scroll when the view leaves the window, only if the view model exists and has
        // it enabled.
        if (viewModel?.isAutoScrollEnabled == true) viewModel!!.stopAutoScroll()
    }
}
