package com.callalin.platform.ui.community

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.community.interfaces.NUICommunityContentView
import com.callalin.platform.ui.community.interfaces.NUICommunityHomeViewBase
import com.callalin.platform.ui.community.interfaces.NUICommunitySubBannerCallback
import com.callalin.platform.ui.community.models.NUICommunityBanner
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.community.models.NUICommunityThread
import com.callalin.platform.ui.community.models.NUICommunityThreadsInfo
import com.callalin.platform.ui.databinding.NuiTopContainerBinding

/**
 * The community dialog: the community's home view (or its maintenance notice) under a top bar,
 * with a button for each community the user may move to. Banner and thread clicks go to the
 * banner click listener as JSON; a TAB banner lists its sub-board in the home view instead. A thread
 * or board named in the meta goes to the listener when the dialog opens.
 */
class NUICommunityDialog : NUIDialogBase() {

    private var communityInfo: NUICommunityInfo? = null
    private var maintenanceInfo: HashMap<String, String>? = null
    var metaData: Map<String, String>? = null
        private set

    private var bannerClickListener: ((String) -> Unit)? = null
    private var closeListener: ((String, Int) -> Unit)? = null
    private var regionChangeListener: ((NUICommunityDialog, Long) -> Unit)? = null

    private var rootView: View? = null
    private var progressBar: NUIProgressBar? = null

    /** The home view shown now, if any. */
    var homeView: NUICommunityHomeViewBase? = null
        private set

    fun setBannerClickListener(listener: ((String) -> Unit)?) {
        bannerClickListener = listener
    }

    fun setCloseListener(listener: ((String, Int) -> Unit)?) {
        closeListener = listener
    }

    fun setRegionChangeListener(listener: (NUICommunityDialog, Long) -> Unit) {
        regionChangeListener = listener
    }

    fun setCommunityInfo(communityInfo: NUICommunityInfo?) {
        this.communityInfo = communityInfo
        maintenanceInfo = null
    }

    fun setMaintenanceInfo(maintenanceInfo: HashMap<String, String>?) {
        this.maintenanceInfo = maintenanceInfo
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.nui_community_dialog, container, false)
        rootView = view
        NuiTopContainerBinding.bind(view.findViewById<View>(R.id.community_top)!!).apply {
            backBtn.visibility = View.GONE
            closeBtn.setOnClickListener { dismiss() }
        }
        bindContent(view)
        homeView?.let { openNamedThreadOrBoard() }
        return view
    }

    /** A thread or board the meta names is handed on as a tap on its row, or "Show all" of the board, would. */
    private fun openNamedThreadOrBoard() {
        val meta = metaData.orEmpty()
        val boardId = meta[NUICommunity.KEY_META_BOARD_ID] ?: meta["board"]
        val threadId = (meta[NUICommunity.KEY_META_THREAD_ID] ?: meta["thread"])?.toLongOrNull()
        if (threadId != null) onThreadClick(NUICommunityThread(threadId, boardId?.toLongOrNull() ?: 0L))
        else if (boardId != null) onBannerClick(NUICommunityBanner(linkType = NUICommunityBanner.LinkType.BOARD, linkValue = boardId))
    }

    /** Shows the busy overlay over the content until [restartDialog]. */
    fun showProgressDialog() {
        val content = rootView?.findViewById<FrameLayout>(R.id.community_content) ?: return
        if (progressBar == null) {
            progressBar = NUIProgressBar(content.context).also { content.addView(it, FrameLayout.LayoutParams(-1, -1)) }
        }
    }

    /** Builds the content again from the community or maintenance info set last. */
    fun restartDialog() {
        rootView?.let { bindContent(it) }
    }

    private fun bindContent(view: View) {
        val content = view.findViewById<FrameLayout>(R.id.community_content)!!
        progressBar?.let { content.removeView(it) }
        progressBar = null
        homeView?.let { content.removeView(it) }
        homeView = null

        val maintenance = maintenanceInfo
        val maintenanceArea = view.findViewById<View>(R.id.community_maintenance)!!
        maintenanceArea.visibility = if (maintenance != null) View.VISIBLE else View.GONE
        val title = view.findViewById<TextView>(R.id.title)!!
        val regionList = view.findViewById<LinearLayout>(R.id.community_region_list)!!
        regionList.removeAllViews()
        if (maintenance != null) {
            title.text = ""
            view.findViewById<TextView>(R.id.community_maintenance_date)!!.text = maintenance[NUICommunity.KEY_MAINTENANCE_INFO_DATE]
            view.findViewById<TextView>(R.id.community_maintenance_content)!!.text = maintenance[NUICommunity.KEY_MAINTENANCE_INFO_CONTENT]
            regionList.visibility = View.GONE
            return
        }

        val info = communityInfo ?: return
        title.text = info.userTitle
        val regions = info.regionChangeList.orEmpty().filter { it.communityId != info.communityId }
        regionList.visibility = if (regions.isEmpty()) View.GONE else View.VISIBLE
        regions.forEach { region ->
            regionList.addView(TextView(view.context).apply {
                text = region.userTitle
                setPadding(24, 12, 24, 12)
                setOnClickListener { regionChangeListener?.invoke(this@NUICommunityDialog, region.communityId) }
            })
        }

        val home = NUICommunityHomeViewBase.create(view.context, info.communityHome?.type)
        (home as NUICommunityContentView).apply {
            setBannerListener(::onBannerClick)
            setThreadListener(::onThreadClick)
            setCommunityInfo(info)
        }
        homeView = home
        content.addView(home, 0, FrameLayout.LayoutParams(-1, -1))
    }

    private fun onBannerClick(banner: NUICommunityBanner) {
        if (banner.linkType == NUICommunityBanner.LinkType.TAB) {
            val boardId = banner.linkValue?.toLongOrNull() ?: return
            NUICommunity.fetchThreads(boardId) { response ->
                val threadsInfo = NXPJsonUtil.fromObject(response.toJsonString(), NUICommunityThreadsInfo::class.java)
                    ?: NUICommunityThreadsInfo()
                (homeView as? NUICommunitySubBannerCallback)?.setSubBoardThreads(boardId.toInt(), threadsInfo)
            }
            return
        }
        bannerClickListener?.invoke(NXPJsonUtil.toJsonString(mapOf(
            "linkType" to banner.linkType.name, "linkValue" to banner.linkValue, "title" to banner.title)).orEmpty())
    }

    private fun onThreadClick(thread: NUICommunityThread) {
        bannerClickListener?.invoke(NXPJsonUtil.toJsonString(mapOf(
            NUICommunity.KEY_META_THREAD_ID to thread.threadId.toString(),
            NUICommunity.KEY_META_BOARD_ID to thread.boardId.toString())).orEmpty())
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        closeListener?.invoke(SCREEN_NAME, NXToyRequestTag.ShowCommunity.value)
    }

    companion object {
        const val TAG = "NUICommunityDialog"
        const val SCREEN_NAME = "community"

        fun newInstance(
            communityInfo: NUICommunityInfo?,
            metaData: Map<String, String>?,
            maintenanceInfo: HashMap<String, String>?
        ): NUICommunityDialog = NUICommunityDialog().apply {
            this.communityInfo = communityInfo
            this.metaData = metaData
            this.maintenanceInfo = maintenanceInfo
        }
    }
}
