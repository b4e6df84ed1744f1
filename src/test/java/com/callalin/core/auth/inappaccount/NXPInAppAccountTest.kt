package com.callalin.core.auth.inappaccount

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NXPInAppAccountTest {
    private val sessions = NXToySessionManager.getInstance()

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        NXPApplicationConfigManager.getInstance().initialize(app)
        NXPInAppAccount.initialize(app)
        NXPInAppAccount.removeAllCachedAccount()
        sessions.onUpdateUser(null)
    }

    private fun signIn(guid: String, token: String): NXToySession {
        sessions.onUpdateCredential(NXPAuthRequestCredential(guid, token))
        return sessions.validSession!!
    }

    @Test
    fun keepsAccountsAndFollowsSessionAndTokenEvents() {
        val seen = mutableListOf<List<String>>()
        NXPInAppAccount.addObserver { accounts -> seen.add(accounts.map { it.userId }) }
        val first = signIn("guid-a", "tok-a")
        NXPInAppAccount.saveInAppAccountCache(first)
        val second = signIn("guid-b", "tok-b")
        NXPInAppAccount.saveInAppAccountCache(second)
        // Saving the same user again, with a refreshed token, moves it to the front instead of adding a copy.
        NXPInAppAccount.saveInAppAccountCache(first.copyWith("tok-a1"))
        assertEquals(listOf("guid-a", "guid-b"), NXPInAppAccount.cachedAccountList.map { it.userId })
        assertEquals(listOf("guid-a", "guid-b"), seen.last())

        // A new token for a cached account that is not the signed-in one is kept for a switch.
        signIn("guid-b", "tok-b2")
        assertNull(NXPInAppAccount.getTokenRefreshedAccount())
        com.callalin.core_ktx.core.networking.NXPToyTokenEventPublisherImpl.notifyUpdateToken("guid-a", "tok-a2")
        assertEquals("tok-a2", NXPInAppAccount.getTokenRefreshedAccount()!!.nptoken)
        assertNull(NXPInAppAccount.getTokenRefreshedAccount())

        // Signing out (not by clearCurrentSession) drops the signed-in user's entry.
        sessions.onDiscardCredential()
        assertEquals(listOf("guid-a"), NXPInAppAccount.cachedAccountList.map { it.userId })

        // clearCurrentSession signs out but keeps the entry.
        NXPInAppAccount.saveInAppAccountCache(signIn("guid-a", "tok-a"))
        NXPInAppAccount.clearCurrentSession()
        assertNull(sessions.validSession)
        assertEquals(listOf("guid-a"), NXPInAppAccount.cachedAccountList.map { it.userId })
        NXPInAppAccount.removeCachedAccount(first.copyWith("tok-a9"))
        assertEquals(emptyList<String>(), NXPInAppAccount.cachedAccountList.map { it.userId })
    }
}
