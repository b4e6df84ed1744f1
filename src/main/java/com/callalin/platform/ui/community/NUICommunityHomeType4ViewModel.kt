/*
 * Holds the state behind a type-4 community home screen: a paged list of visible threads, banner
 * counts chosen by orientation, and an optional sub-board mode. setListWithCommunityHome must run
 * before any member that reads communityHome, since that lateinit property throws until set. While
 * subBoardId is above zero, thread counts and paging come from subBoardThreads instead of place3's
 * threads, and resetSubBoard returns to home mode. Threads flagged isAosHide are filtered out on
 * every read, and pages of four are addressed through currentPage, which the next and previous
 * handlers move.
 */
package com.callalin.platform.ui.community

import android.content.res.Configuration

import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableInt
import androidx.databinding.ObservableList

import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.platform.ui.community.interfaces.NUICommunityLinkHandler
import com.callalin.platform.ui.community.models.NUICommunityBanner
import com.callalin.platform.ui.community.models.NUICommunityHome
import com.callalin.platform.ui.community.models.NUICommunityThread

import kotlin.math.min
import kotlin.math.roundToInt

class NUICommunityHomeType4ViewModel {
    companion object {
        const val THREAD_COUNT_PER_PAGE = 4
        const val MAIN_BANNER_LANDSCAPE_COUNT = 2
        const val MAIN_BANNER_PORTRAIT_COUNT = 1
        const val SUB_BANNER_COUNT = 4
    }
    lateinit var communityHome: NUICommunityHome

    val currentPage = ObservableInt(1)
    /**
     * In home mode, this is the visible count minus threads on earlier pages, capped at four: 10
     * visible threads give min(10 - 8, 4) = 2 on page 3 and 4 on page 1.
     */
    val currentPageThreadSize get() = if (subBoardId.get() > 0) {
        subBoardThreads.size
    } else {
        min(
            (communityHome.place3?.threads?.filterNot { it.isAosHide }?.size ?: 0) -
                ((currentPage.get() - 1) * THREAD_COUNT_PER_PAGE),
            THREAD_COUNT_PER_PAGE
        )
    }
    /**
     * The getter turns a stored null into an empty string.
     */
    var subBoardTitle: String? = null
        get() = field ?: ""

    val subBoardId = ObservableInt(0)
    val subBoardThreads: ObservableList<NUICommunityThread> = ObservableArrayList()
    val orientation = ObservableInt(0)
    /**
     * Starts at 330 dp converted to pixels and rounded.
     */
    val mainBannerWidth = ObservableInt(330f.dpToPx().roundToInt())
    /**
     * Ceiling of visible threads over four: 9 threads give 9 / 4 = 2 plus 1 for the remainder, so
     * 3, while exactly 8 give 2. Sub-board mode is a single page, and a missing thread list yields
     * 0.
     */
    val lastPage get() = if (subBoardId.get() > 0) {
        1
    } else if (communityHome.place3?.threads == null || communityHome.place3?.threads?.toMutableList() == null) {
        0
    } else {
        val threades = communityHome.place3!!.threads!!.filterNot { it.isAosHide }
        (threades.size / THREAD_COUNT_PER_PAGE) + if ((threades.size % THREAD_COUNT_PER_PAGE) > 0) 1 else 0
    }

    var linkHandler: NUICommunityLinkHandler? = null

    var onThreadClickListener: ((NUICommunityThread) -> Unit)? = null

    var onBannerClickListener: ((NUICommunityBanner) -> Unit)? = null
    fun onBannerClick(banner: NUICommunityBanner) {
        onBannerClickListener?.invoke(banner)
    }

    fun onNextPageButtonClick() {
        val nextPage = currentPage.get() + 1
        // Paging forward stops at lastPage (page 1 when there are no threads).
        if (currentPage.get() < lastPage) {
            currentPage.set(nextPage)
        }
    }

    /**
     * Stops at page 1, and never reads lastPage.
     */
    fun onPreviousPageButtonClick() {
        val nextPage = currentPage.get() - 1
        if (currentPage.get() != 1) {
            currentPage.set(nextPage)
        }
    }

    /**
     * Only portrait shows one main banner; any other value, including the initial 0, shows two.
     */
    val mainBannerCount get() = if (orientation.get() == Configuration.ORIENTATION_PORTRAIT) {
        MAIN_BANNER_PORTRAIT_COUNT
    } else {
        MAIN_BANNER_LANDSCAPE_COUNT
    }

    val subBannerCount get() = SUB_BANNER_COUNT

    /**
     * Only landscape gets four columns; portrait and the initial 0 get 4 / 2 = 2.
     */
    val subBannerSpanCount get() = if (orientation.get() == Configuration.ORIENTATION_LANDSCAPE) {
        SUB_BANNER_COUNT
    } else {
        SUB_BANNER_COUNT / 2
    }

    /**
     * Wraps position by the filtered banner count, so an endless pager can pass any index: with 3
     * banners, position 7 reads index 1. Gives null when place1 is missing or no banner passes the
     * filter.
     */
    fun getMainBanner(position: Int) =
        communityHome.place1?.getFilteringBanners(NUICommunityHome.Type.TYPE4)
            ?.let { banners ->
                if (banners.isEmpty()) {
                    null
                } else {
                    banners[position % banners.size]
                }
            }

    /**
     * Sub banners don't wrap: an index past the filtered list gives null.
     */
    fun getSubBanner(index: Int) =
        communityHome.place2?.getFilteringBanners(NUICommunityHome.Type.TYPE4)
            ?.getOrNull(index)

    /**
     * Home mode offsets position by the page, so position 1 on page 2 reads visible index 5, and
     * throws if place3, its threads or that index are missing.
     */
    fun getThread(position: Int) = if (subBoardThreads.isNotEmpty()) {
        subBoardThreads[position]
    } else {
        communityHome.place3!!.threads!!
            .filterNot { it.isAosHide }
            .let { validThreads ->
                validThreads[position + (currentPage.get() - 1) * THREAD_COUNT_PER_PAGE]
            }
    }

    fun setListWithCommunityHome(communityHome: NUICommunityHome) {
        this.communityHome = communityHome
    }


    /**
     * Null place1 or banners report false; the list checked here is unfiltered.
     */
    val isMainBannerEmpty get() = communityHome.place1?.banners?.isEmpty() ?: false

    /**
     * In home mode a missing place3 or thread list reports false.
     */
    val isThreadEmpty get() = if (subBoardId.get() > 0) {
        subBoardThreads.isEmpty()
    } else {
        communityHome.place3?.threads
            ?.filterNot { it.isAosHide }
            ?.isEmpty() ?: false
    }

    fun onThreadClick(thread: NUICommunityThread) {
        onThreadClickListener?.invoke(thread)
    }

    fun resetSubBoard() {
        currentPage.set(1)
        subBoardTitle = ""
        subBoardId.set(0)
        subBoardThreads.clear()
    }

    fun goBoard() {
        // Passes the current sub-board id under "board"; nothing happens without a handler.
        linkHandler?.handlePage("/sdk/board_list?", hashMapOf<String, Any>("board" to subBoardId.get()))
    }
}
