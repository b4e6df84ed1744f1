package com.callalin.platform.ui.community.models

/**
 * The community as the dialog shows it, read with Gson from the JSON of NXPGetCommunityResponse.
 */
data class NUICommunityInfo(
    val communityId: Long = 0L,
    val userTitle: String? = null,
    val communityHome: NUICommunityHome? = null,
) {
    internal val regionChangeList: List<NUIRegionChange>? = null
    internal val lastAdminThread: NUILastAdminThreadInfo? = null
}

/** The community home: its layout type, main banners (place1), sub banners (place2) and threads (place3). */
data class NUICommunityHome(
    val type: Type? = null,
    val place1: Place? = null,
    val place2: Place? = null,
    val place3: Place? = null,
) {
    enum class Type { TYPE4, TYPE6 }

    data class Place(
        val banners: List<NUICommunityBanner>? = null,
        val isRolling: Boolean? = null,
        val threads: List<NUICommunityThread>? = null,
    ) {
        /** The banners a home of [type] shows on Android: those not meant for iOS only. */
        fun getFilteringBanners(type: Type): List<NUICommunityBanner> =
            banners.orEmpty().filter { !it.osType.equals("iOS", true) }
    }
}

/** A banner: its images and where a click leads (a board, a sub-board tab, a thread or a URL). */
data class NUICommunityBanner(
    val title: String? = null,
    val linkType: LinkType = LinkType.NONE,
    val linkValue: String? = null,
    val verticalImageUrl: String? = null,
    val horizontalImageUrl: String? = null,
    val osType: String? = null,
    val labelColor: String? = null,
) {
    enum class LinkType { NONE, BOARD, TAB, THREAD, URL }
}

data class NUICommunityThread(
    val threadId: Long = 0L,
    val boardId: Long = 0L,
    val boardTitle: String? = null,
    val title: String? = null,
    val threadType: String = "",
    val pictureCount: Int = 0,
    val videoCount: Int = 0,
    val isAosHide: Boolean = false,
    val user: User? = null,
) {
    data class User(val nickname: String? = null)
}

/** One board's threads, read with Gson from the JSON of NXPGetCommunityThreadsResponse. */
data class NUICommunityThreadsInfo(
    val boardTitle: String? = null,
    val threads: List<NUICommunityThread> = emptyList(),
)

/**
 * The label colours of the sub-boards: for each TAB sub banner with a colour, its board id and
 * the colour as an AARRGGBB hex string.
 */
fun getSubBoardLabelColorInfos(subBanners: List<NUICommunityBanner>): List<Pair<String, String>> =
    subBanners.filter { it.linkType == NUICommunityBanner.LinkType.TAB && !it.linkValue.isNullOrEmpty() && !it.labelColor.isNullOrEmpty() }
        .map { Pair(it.linkValue!!, it.labelColor!!.removePrefix("#")) }
