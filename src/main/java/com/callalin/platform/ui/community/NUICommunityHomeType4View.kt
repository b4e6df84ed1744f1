package com.callalin.platform.ui.community

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.util.NUILoginUtil
import com.callalin.platform.ui.community.interfaces.NUICommunityContentView
import com.callalin.platform.ui.community.interfaces.NUICommunityHomeViewBase
import com.callalin.platform.ui.community.interfaces.NUICommunitySubBannerCallback
import com.callalin.platform.ui.community.models.NUICommunityBanner
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.community.models.NUICommunityThread
import com.callalin.platform.ui.community.models.NUICommunityThreadsInfo
import com.callalin.platform.ui.util.NUILocaleManager

/** Community home of type 4: the home threads (or a sub-board's) a page at a time. */
class NUICommunityHomeType4View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NUICommunityHomeViewBase(context, attrs, defStyleAttr), NUICommunityContentView, NUICommunitySubBannerCallback {

    val viewModel = NUICommunityHomeType4ViewModel()
    private var hasHome = false

    private lateinit var threadRecyclerView: RecyclerView
    private lateinit var emptyThreadText: TextView
    private lateinit var pageText: TextView

    override fun initView() {
        threadRecyclerView = requireViewById(R.id.thread_recyclerView)
        emptyThreadText = requireViewById(R.id.empty_thread_text)
        pageText = requireViewById(R.id.thread_page)
        threadRecyclerView.layoutManager = LinearLayoutManager(context)
        threadRecyclerView.adapter = NUICommunityThreadListAdapter(context, viewModel)
        requireViewById<ImageView>(R.id.left_indicator).setOnClickListener {
            viewModel.onPreviousPageButtonClick()
            refresh()
        }
        requireViewById<ImageView>(R.id.right_indicator).setOnClickListener {
            viewModel.onNextPageButtonClick()
            refresh()
        }
        setScreenOrientation(NUILoginUtil.getOrientation(context))
        refresh()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refresh() {
        threadRecyclerView.adapter?.notifyDataSetChanged()
        val empty = viewModel.isThreadEmpty
        emptyThreadText.visibility = if (empty) View.VISIBLE else View.GONE
        emptyThreadText.text = NUILocaleManager.localizedContext(context).getString(
            if (viewModel.subBoardId.get() > 0) R.string.npres_community_no_posts else R.string.npres_community_no_main_news_type4)
        pageText.text = "${viewModel.currentPage.get()} / ${viewModel.lastPage}"
    }

    override fun setBannerListener(bannerCallback: ((NUICommunityBanner) -> Unit)?) {
        viewModel.onBannerClickListener = bannerCallback
    }

    override fun setThreadListener(threadCallback: ((NUICommunityThread) -> Unit)?) {
        viewModel.onThreadClickListener = threadCallback
    }

    override fun setCommunityInfo(communityInfo: NUICommunityInfo?) {
        val home = communityInfo?.communityHome ?: return
        viewModel.setListWithCommunityHome(home)
        hasHome = true
        initView()
    }

    override fun setScreenOrientation(orientation: Int) {
        viewModel.orientation.set(orientation)
    }

    override fun setSubBoardThreads(subBoardId: Int, threadsResponse: NUICommunityThreadsInfo) {
        if (!hasHome) return
        viewModel.resetSubBoard()
        viewModel.subBoardTitle = threadsResponse.boardTitle
        viewModel.subBoardThreads.addAll(threadsResponse.threads.filter { !it.isAosHide })
        viewModel.subBoardId.set(subBoardId)
        refresh()
    }
}
