package com.callalin.platform.ui.community

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.community.NXPCommunity
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityThreadsResponse
import com.callalin.core_ktx.idleMainUntil
import com.callalin.core_ktx.startStandIn
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.community.models.NUICommunityHome
import com.callalin.platform.ui.community.models.NUICommunityThread
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.board.result.NXPCommunityAlarmInfoResult
import kr.co.callalin.npaccount.community.NPCommunity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.rest.RestStandInServer

@RunWith(RobolectricTestRunner::class)
class NUICommunityTest {
    private lateinit var server: RestStandInServer
    private lateinit var activity: Activity
    private val banners = mutableListOf<String>()
    private val closes = mutableListOf<NXToyCloseResult>()
    private val failures = mutableListOf<NXToyResult>()

    @Before
    fun setUp() {
        server = startStandIn()
        NXToyCommonPreferenceController.getInstance().setCountry("KR")
        NXToySessionManager.getInstance().onUpdateCredential(NXPAuthRequestCredential("guid-7", "np-token-7"))
        server.addCommunity("KR", 31)
        server.addBoard(31, 70, "Notice", notice = true)
        server.addBoard(31, 71, "Free")
        server.addBanner(31, 1, "Winter event", "BOARD", "70")
        server.addBanner(31, 2, "Free board", "TAB", "71", labelColor = "FF3366CC")
        server.addBanner(31, 2, "Staff board", "TAB", "72")
        server.addBoard(31, 72, "Staff")
        server.addThread(72, "Draft", hidden = true)
        server.addThread(70, "Patch notes")
        server.addThread(71, "Looking for a guild", nickname = "knight")
        server.addThread(71, "Boss tips", pictureCount = 2)
        server.addThread(71, "Hidden post", hidden = true)
        server.addThread(71, "Trading thread")
        server.addThread(71, "Screenshots")
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        NXToySessionManager.getInstance().onDiscardCredential()
        server.close()
    }

    private fun show(meta: Map<String, String> = emptyMap()) = NPCommunity.showCommunity(activity, meta,
        { banners.add(it) }, { closes.add(it) }, { failures.add(it) })

    private fun communityDialog(): NUICommunityDialog? =
        activity.fragmentManager.findFragmentByTag(NUICommunityDialog.TAG) as NUICommunityDialog?

    private fun awaitDialog(): NUICommunityDialog {
        idleMainUntil { communityDialog()?.view != null }
        return communityDialog()!!
    }

    private fun latestAlert(): NUIAlertDialog = ShadowDialog.getLatestDialog() as NUIAlertDialog

    private fun Dialog.text(id: Int) = requireViewById<TextView>(id).text.toString()

    @Test
    fun showCommunityOpensTheType6HomeAndPassesClicksAndCloseToTheHost() {
        show()
        val dialog = awaitDialog()
        val home = dialog.homeView as NUICommunityHomeType6View
        val threadList = home.requireViewById<RecyclerView>(R.id.thread_recyclerView)
        idleMainUntil { threadList.childCount == 4 }
        assertEquals("Community KR", dialog.view!!.requireViewById<TextView>(R.id.title).text)
        // Five visible threads, newest first; the home shows four and the hidden one not at all.
        assertEquals(4, threadList.adapter!!.itemCount)
        val firstRow = threadList.getChildAt(0)
        assertEquals("Screenshots", firstRow.requireViewById<TextView>(R.id.thread_title).text)
        assertEquals("Free", firstRow.requireViewById<TextView>(R.id.thread_header).text)
        // Board 71 has the sub banner's label colour, opaque.
        val label = firstRow.requireViewById<View>(R.id.thread_label).background as android.graphics.drawable.GradientDrawable
        assertEquals(0xFF3366CC.toInt(), label.color!!.defaultColor)

        firstRow.performClick()
        val pager = home.requireViewById<ViewPager2>(R.id.main_banner_pager)
        idleMainUntil { (pager.getChildAt(0) as RecyclerView).childCount > 0 }
        val page = (pager.getChildAt(0) as RecyclerView).getChildAt(0)
        page.requireViewById<View>(R.id.img0).performClick()
        assertEquals(2, banners.size)
        assertTrue(banners[0], banners[0].contains("\"boardId\":\"71\""))
        assertTrue(banners[1], banners[1].contains("\"linkValue\":\"70\"") && banners[1].contains("BOARD"))

        // The TAB sub banner lists its board in place of the home threads.
        home.requireViewById<GridLayout>(R.id.sub_banner_view).getChildAt(0).performClick()
        idleMainUntil { home.requireViewById<View>(R.id.thread_header_area).visibility == View.VISIBLE }
        idleMainUntil { threadList.adapter!!.itemCount == 4 && threadList.childCount == 4 }
        assertEquals(2, banners.size)
        assertEquals(4, threadList.adapter!!.itemCount)

        // A board whose threads are all hidden on Android shows the empty text.
        home.requireViewById<GridLayout>(R.id.sub_banner_view).getChildAt(1).performClick()
        val empty = home.requireViewById<View>(R.id.empty_thread)
        idleMainUntil { empty.visibility == View.VISIBLE }
        assertEquals(View.GONE, threadList.visibility)

        dialog.dismiss()
        idleMainUntil { closes.isNotEmpty() }
        assertEquals(NXToyRequestTag.ShowCommunity.value, closes.single().requestTag)
        assertEquals(NUICommunityDialog.SCREEN_NAME, closes.single().screenName)
        assertTrue(failures.isEmpty())

        // A thread or board named in the meta is handed on as a tap on its row, or "Show all", is.
        val tapped = org.json.JSONObject(banners[0])
        listOf(mapOf("threadId" to tapped.getString("threadId"), "boardId" to tapped.getString("boardId")), mapOf("board" to "71")).forEachIndexed { i, meta ->
            show(meta)
            idleMainUntil { banners.size == 3 + i }
        }
        assertEquals(banners[0], banners[2])
        assertTrue(banners[3], banners[3].contains("\"linkValue\":\"71\"") && banners[3].contains("BOARD"))
    }

    @Test
    fun regionChangeAlertOffersToStayOrLeaveTheLastCommunity() {
        NXPCommunity.setLastAccessCommunityId(31)
        show()
        idleMainUntil { ShadowDialog.getLatestDialog() is NUIAlertDialog }
        val alert = latestAlert()
        assertTrue(alert.text(R.id.nuiAlertMessage).contains("Community KR"))
        assertTrue(NXPCommunity.getRegionChangeAlertShown())
        alert.requireViewById<View>(R.id.nuiAlertNegativeButton).performClick()
        awaitDialog()
        assertEquals(0L, NXPCommunity.getLastAccessCommunityId())
        assertFalse(NXPCommunity.getRegionChangeAlertShown())

        // Staying keeps the last community; the alert is not offered again once shown.
        communityDialog()!!.dismiss()
        NXPCommunity.setLastAccessCommunityId(31)
        show()
        idleMainUntil { ShadowDialog.getLatestDialog() !== alert && ShadowDialog.getLatestDialog() is NUIAlertDialog }
        latestAlert().requireViewById<View>(R.id.nuiAlertPositiveButton).performClick()
        idleMainUntil { communityDialog()?.view != null }
        assertEquals(31L, NXPCommunity.getLastAccessCommunityId())
        communityDialog()!!.dismiss()
        idleMainUntil { communityDialog() == null }
        show()
        awaitDialog()
        assertTrue(ShadowDialog.getLatestDialog() !is NUIAlertDialog)
    }

    @Test
    fun movingToAnotherCommunityRestartsTheDialogWithItOrWithItsMaintenance() {
        server.addCommunity("JP", 32)
        show()
        val dialog = awaitDialog()
        val regions = dialog.view!!.requireViewById<android.widget.LinearLayout>(R.id.community_region_list)
        assertEquals("Community JP", (regions.getChildAt(0) as TextView).text)
        regions.getChildAt(0).performClick()
        val title = dialog.view!!.requireViewById<TextView>(R.id.title)
        idleMainUntil { title.text == "Community JP" }
        assertEquals(32L, NXPCommunity.getLastAccessCommunityId())

        server.setMaintenance(31, "2026.12.16 09:00", "2026.12.16 13:00", "Upgrade")
        regions.getChildAt(0).performClick()
        val content = dialog.view!!.requireViewById<TextView>(R.id.community_maintenance_content)
        idleMainUntil { content.text == "Upgrade" }
        assertNull(dialog.homeView)
    }

    @Test
    fun movingToAnotherCommunityWithoutTheServerClosesTheDialogAndReportsTheError() {
        server.addCommunity("JP", 32)
        show()
        val dialog = awaitDialog()
        server.close()
        dialog.view!!.requireViewById<android.widget.LinearLayout>(R.id.community_region_list).getChildAt(0).performClick()
        idleMainUntil { failures.isNotEmpty() }
        assertEquals(1, failures.size)
        idleMainUntil { communityDialog() == null }
        assertNull(communityDialog())
    }

    @Test
    fun dailyLimitShowsTheCommunityOnlyForANewAdminThread() {
        val limited = mapOf("enableDailyLimit" to "TRUE")
        show(limited)
        awaitDialog().dismiss()
        idleMainUntil { communityDialog() == null }

        show(limited)
        idleMainUntil { failures.isNotEmpty() }
        assertNull(communityDialog())
        assertEquals(NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.code + NUICommunityErrorCode.NoticeNoNewOrLimit.value, failures.single().errorCode)

        // A newer admin thread opens it again the same day; a board in meta skips the limit.
        server.addThread(70, "Hotfix")
        show(limited)
        awaitDialog().dismiss()
        idleMainUntil { communityDialog() == null }
        show(limited + mapOf("board" to "71", "boardId" to "71"))
        awaitDialog()
        assertEquals(1, failures.size)
    }

    @Test
    fun maintenanceOpensTheDialogWithItsDatesInThreeZones() {
        server.setMaintenance(31, "2026.12.16 09:00", "2026.12.16 13:00", "Server upgrade\\nBack soon")
        show()
        val view = awaitDialog().view!!
        val dates = view.requireViewById<TextView>(R.id.community_maintenance_date).text.toString()
        assertEquals("[KST] 2026.12.16 09:00 - 2026.12.16 13:00\n[PST] 2026.12.15 16:00 - 2026.12.15 20:00\n" +
            "[EST] 2026.12.15 19:00 - 2026.12.15 23:00", dates)
        assertEquals("Server upgrade\nBack soon", view.requireViewById<TextView>(R.id.community_maintenance_content).text.toString())
        assertNull(communityDialog()!!.homeView)
        assertTrue(failures.isEmpty())
    }

    @Test
    fun restrictedCountryShowsComingSoonAndReportsTheError() {
        server.restrictCountry("KR")
        show()
        idleMainUntil { failures.isNotEmpty() }
        assertEquals(activity.getString(R.string.npres_community_error_coming_soon), latestAlert().text(R.id.nuiAlertMessage))
        assertEquals(40302, failures.single().errorCode)
        assertNull(communityDialog())
    }

    @Test
    fun showCommunityWithoutSessionOnlyReportsInvalidAuth() {
        NXToySessionManager.getInstance().onDiscardCredential()
        show()
        idleMainUntil { failures.isNotEmpty() }
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code, failures.single().errorCode)
        assertEquals(activity.getString(R.string.npres_get_userinfo_fail), failures.single().errorText)
        assertTrue(server.requestLog.isEmpty())
    }

    @Test
    fun alarmInfoGivesTheNewPostCountOrTheKeyError() {
        server.addBadge("31", 4)
        val results = mutableListOf<NXPCommunityAlarmInfoResult>()
        NPCommunity.getCommunityAlarmInfo(activity) { results.add(it) }
        idleMainUntil { results.isNotEmpty() }
        assertNotNull(results.single().errorCode.takeIf { it != 0 })

        NXPApplicationConfigManager.getInstance().setSetting("boaraApiKey", "boara-key")
        NPCommunity.getCommunityAlarmInfo(activity) { results.add(it) }
        idleMainUntil { results.size == 2 }
        assertEquals(0, results[1].errorCode)
        assertEquals(4, results[1].result.newRecordNum)
        NXPApplicationConfigManager.getInstance().setSetting("boaraApiKey", null)
    }

    @Test
    fun type4HomePagesThroughThreadsAndFetchThreadsListsABoard() {
        server.addCommunity("JP", 32, homeType = "TYPE4")
        server.addBoard(32, 80, "News")
        (1..6).forEach { server.addThread(80, "News $it") }
        NXToyCommonPreferenceController.getInstance().setCountry("JP")
        show()
        val home = awaitDialog().homeView as NUICommunityHomeType4View
        val list = home.requireViewById<RecyclerView>(R.id.thread_recyclerView)
        val page = home.requireViewById<TextView>(R.id.thread_page)
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals("1 / 2", page.text.toString())
        home.requireViewById<View>(R.id.right_indicator).performClick()
        home.requireViewById<View>(R.id.right_indicator).performClick()
        assertEquals("2 / 2", page.text.toString())
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("News 2", home.viewModel.getThread(0).title)
        home.requireViewById<View>(R.id.left_indicator).performClick()
        home.requireViewById<View>(R.id.left_indicator).performClick()
        assertEquals("1 / 2", page.text.toString())
        assertEquals("News 6", home.viewModel.getThread(0).title)

        var fetched: NXPGetCommunityThreadsResponse? = null
        NUICommunity.fetchThreads(80) { fetched = it }
        idleMainUntil { fetched != null }
        assertEquals("News", fetched!!.boardTitle)
        assertEquals(6, fetched!!.threads.size)
        NUICommunity.fetchThreads(999_999) { fetched = it }
        idleMainUntil { fetched!!.threads.isEmpty() }
        assertEquals(0, fetched!!.totalElements)
    }

    @Test
    fun type4PagingStopsAtPageOneWithNoVisibleThreads() {
        val viewModel = NUICommunityHomeType4ViewModel()
        viewModel.setListWithCommunityHome(NUICommunityHome(place3 = NUICommunityHome.Place(
            threads = listOf(NUICommunityThread(threadId = 1, isAosHide = true)))))
        viewModel.onNextPageButtonClick()
        assertEquals(1, viewModel.currentPage.get())
        assertEquals(0, viewModel.currentPageThreadSize)
        assertTrue(viewModel.isThreadEmpty)
    }

    @Test
    fun comingSoonAndUnavailablePopupsCloseThroughTheirButton() {
        var closed = 0
        NUICommunity.showComingSoonPopup(activity, { closed++ })
        idleMainUntil { ShadowDialog.getLatestDialog() is NUIAlertDialog }
        val comingSoon = latestAlert()
        assertEquals(activity.getString(R.string.npres_community_error_coming_soon), comingSoon.text(R.id.nuiAlertMessage))
        comingSoon.requireViewById<View>(R.id.nuiAlertPositiveButton).performClick()
        assertEquals(1, closed)

        NUICommunity.showUnavailablePopup(activity, { closed++ })
        idleMainUntil { ShadowDialog.getLatestDialog() !== comingSoon }
        val unavailable = latestAlert()
        assertEquals(activity.getString(R.string.npres_community_error_in_baseplate), unavailable.text(R.id.nuiAlertMessage))
        unavailable.cancel()
        idleMainUntil { closed == 2 }
        assertEquals(2, closed)
    }
}
