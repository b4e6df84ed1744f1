package com.callalin.platform.ui.community.interfaces

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.callalin.platform.ui.R
import com.callalin.platform.ui.community.NUICommunityHomeType4View
import com.callalin.platform.ui.community.NUICommunityHomeType6View
import com.callalin.platform.ui.community.models.NUICommunityBanner
import com.callalin.platform.ui.community.models.NUICommunityHome
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.community.models.NUICommunityThread
import com.callalin.platform.ui.community.models.NUICommunityThreadsInfo

/** A community home view: holds its layout's views and builds them in [initView]. */
abstract class NUICommunityHomeViewBase @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    abstract fun initView()

    companion object {
        /** The home view of [type] (Type 6 unless Type 4 is given), with its layout inflated into it. */
        fun create(context: Context, type: NUICommunityHome.Type?): NUICommunityHomeViewBase {
            val (view, layout) = when (type) {
                NUICommunityHome.Type.TYPE4 -> NUICommunityHomeType4View(context) to R.layout.nui_community_home_type4_view
                else -> NUICommunityHomeType6View(context) to R.layout.nui_community_home_type6_view
            }
            LayoutInflater.from(context).inflate(layout, view, true)
            return view
        }
    }
}

/** What the dialog hands a home view: the community and where clicks go. */
interface NUICommunityContentView {
    fun setBannerListener(bannerCallback: ((NUICommunityBanner) -> Unit)?)
    fun setThreadListener(threadCallback: ((NUICommunityThread) -> Unit)?)
    fun setCommunityInfo(communityInfo: NUICommunityInfo?)
    fun setScreenOrientation(orientation: Int)
}

/** A home view that lists a sub-board's threads when its TAB banner is picked. */
interface NUICommunitySubBannerCallback {
    fun setSubBoardThreads(subBoardId: Int, threadsResponse: NUICommunityThreadsInfo)
}

/** Opens a community page (path and query values) from a home view. */
fun interface NUICommunityLinkHandler {
    fun handlePage(path: String, params: HashMap<String, Any>)
}
