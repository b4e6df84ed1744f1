/*
 * Prepares data and pager arithmetic for a community home screen. It splits the community info
 * into main banners, sub banners and visible threads, picks aspect ratios and image URLs by
 * orientation, and computes start positions for the main banner pager from lastIndexOnPager.
 * startAutoScroll and stopAutoScroll share autoScrollJob, so only one rolling loop runs until it
 * is stopped.
 */
package com.callalin.platform.ui.community

import android.content.res.Configuration
import androidx.viewpager2.widget.ViewPager2
import com.callalin.platform.ui.community.models.NUICommunityBanner
import com.callalin.platform.ui.community.models.NUICommunityInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class NUICommunityHomeType6ViewModel(
    communityInfo: NUICommunityInfo,
) {

    // 메인 배너
    internal val mainBanner = communityInfo.communityHome?.place1?.banners?.filter { it.osType.equals("iOS", true).not() } ?: emptyList()
    // 보조 배너(서브게시판)
    internal val subBanner = communityInfo.communityHome?.place2?.banners?.filter { it.osType.equals("iOS", true).not() } ?: emptyList()
    // 카드
    internal val threads = communityInfo.communityHome?.place3?.threads?.filter { it.isAosHide.not() } ?: emptyList()
    internal var subBannerTitle = ""
    // 현재 선택한 서브 배너의 title과 boardId
    internal var selectedSubBannerTitle = ""
    internal var selectedSubBannerBoardId = ""

    internal var lastIndexOnPager: Int = 0

    // 자동 롤링
    internal val isAutoScrollEnabled: Boolean = (communityInfo.communityHome?.place1?.isRolling ?: false)
    private var autoScrollJob: Job? = null
    private val autoScrollAnimInterval = 5000L

    /**
     * Integer ceiling of dividend divided by divisor, and 0 for input that is not positive:
     * ceilDiv(13, 6) is (13 + 5) / 6 = 3.
     */
    private fun ceilDiv(dividend: Int, divisor: Int): Int {
        return if (dividend <= 0 || divisor <= 0) 0 else (dividend + divisor - 1) / divisor
    }

    /**
     * 화면 방향에 따라 메인 배너 고정 비율 값 적용
     * @param orientation
     * @return ConstraintRaio
     */
    internal fun calcMainBannerRatio(orientation: Int) =
        when (orientation) {
            // ConstraintLayout dimension ratio strings, where the H prefix sizes the height from
            // the width.
            Configuration.ORIENTATION_LANDSCAPE -> "H,540:201"
            else -> "H,313:263"
        }

    /**
     * 화면 방향에 따라 보조 배너(서브 게시판) 고정 비율 값 적용
     * @param orientation
     * @return ConstraintRaio
     */
    internal fun calcSubBannerRatio(orientation: Int) =
        when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> "H,540:30" // 18:1 비율
            else -> "H,313:60"
        }

    /**
     * 중앙 포지션 계산
     */
    internal val centerPosition: Int
        get() {
            // Six banners make one page: fewer than six banners give one page, and 13 banners give
            // ceilDiv(13, 6) = 3.
            val pageSize = if (mainBanner.isEmpty() || mainBanner.size < 6) 1 else ceilDiv(mainBanner.size, 6)
            // pageSize가 0일 경우 coerceIn에서 문제가 발생할 수 있으므로 방어 코드 추가
            if (pageSize == 0) return 0

            val base = Int.MAX_VALUE / 2
            // Subtracting mod aligns the start to a multiple of pageSize near the middle of the
            // Int range. With pageSize 3, base 1073741823 has mod 0, and a lastIndexOnPager of 5
            // is clamped to 2, which gives 1073741825.
            val mod = base % pageSize
            return base - mod + lastIndexOnPager.coerceIn(0, pageSize - 1)
        }

    internal val targetPosition: Int
        get() {
            // A positive saved index is used as it is; zero falls back to centerPosition.
            return if (lastIndexOnPager > 0) {
                lastIndexOnPager
            } else {
                centerPosition
            }
        }

    /**
     * 메인 배너 이미지 URL 선택.
     * 스크린 방향에 따라 적합한 배너 반환.
     * @param orientation
     * @return imageUrl
     */
    internal fun selectBannerImageUrl(banner: NUICommunityBanner, orientation: Int): String? {
        // Only portrait picks the vertical image; landscape and any other value pick the
        // horizontal one.
        return when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> banner.verticalImageUrl
            else -> banner.horizontalImageUrl
        }
    }

    /**
     * 메인배너 자동 롤링 시작.
     */
    internal fun startAutoScroll(mainBannerPager: ViewPager2) {
        val job = autoScrollJob
        if (job != null) return

        // Rolling starts only with seven or more main banners, and a job that is already running
        // blocks a second start.
        if (mainBanner.size < 7) return

        // After a first 5 second wait, each cycle moves to the next item on the main thread and
        // wraps at the adapter count, so item 9 of 10 goes to 0. The loop ends only when the job
        // is cancelled.
        autoScrollJob = CoroutineScope(Dispatchers.IO).launch {
            if (!isActive) return@launch
            delay(autoScrollAnimInterval)

            while (true) {
                val pagerSize = mainBannerPager.adapter?.itemCount ?: 0
                if (pagerSize > 1) {
                    val nextItemPosition = (mainBannerPager.currentItem + 1) % pagerSize
                    withContext(Dispatchers.Main) {
                        mainBannerPager.setCurrentItem(nextItemPosition, true)
                    }
                }
                if (!isActive) break
                delay(autoScrollAnimInterval)
            }
        }
    }

    internal fun stopAutoScroll() {
        autoScrollJob?.cancel()
        // Clearing the job lets a later startAutoScroll launch a new loop.
        autoScrollJob = null
    }

    /**
     * The second value of each pair is an eight-digit ARGB hex string in the form that the thread
     * row parses in bind.
     */
    internal val randomLabelColor = mutableListOf(
        Pair("", "FF728577"),
        Pair("", "FF736b95"),
        Pair("", "FF6088A5"),
        Pair("", "FF966653"),
    )
}
