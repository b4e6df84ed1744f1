package kr.co.callalin.npaccount.listener

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.board.result.NXPCommunityAlarmInfoResult

/** Told the link of a community banner the user clicked. */
fun interface NPBannerClickListener {
    fun onClickBanner(meta: String)
}

/** Told when an SDK screen closes. */
fun interface NPCloseListener {
    fun onClose(result: NXToyCloseResult)
}

/** Receives the community's new-post count. */
fun interface NXPCommunityAlarmInfoListener {
    fun onResult(result: NXPCommunityAlarmInfoResult)
}
