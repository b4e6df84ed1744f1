package com.callalin.platform.ui.analytics.eventkeys

import android.app.Activity
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model.NXPEventKeysInfo
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model.NXPMarketingToolInfo
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.response.NXPGetEventKeysResponse
import com.callalin.platform.ui.analytics.eventkeys.core.NUIEventKeysKeyLoader
import com.callalin.platform.ui.analytics.eventkeys.providers.adjust.NUIEventKeysAdjust
import org.junit.Assert.assertEquals
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// The provider outlives a test, so the cases run in name order, the uninitialized start first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class NUIEventKeysAdjustTest {
    @Test
    fun tracksKnownEventsAndWholePurchasesOnceInitializedWithTheServersKeys() {
        val app = RuntimeEnvironment.getApplication()
        NXPApplicationConfigManager.getInstance().initialize(app)
        val before = Adjust.trackedEventCount()

        NUIEventKeysAdjust.trackingEvent(app, "LEVEL_UP", mapOf("level" to 3))
        NUIEventKeysAdjust.initializeEventKeys(app)
        assertEquals("nothing is sent before the keys and the app token arrive", before, Adjust.trackedEventCount())

        NUIEventKeysKeyLoader.setEventKeys(
            NXPGetEventKeysResponse(
                NXPGetEventKeysResponse.ResultSet(
                    listOf(NXPEventKeysInfo("LEVEL_UP", "lv1"), NXPEventKeysInfo("PURCHASE", "buy1"), NXPEventKeysInfo("BLANK", "")),
                    NXPMarketingToolInfo("app-token")
                )
            )
        )
        NUIEventKeysAdjust.initializeEventKeys(app)
        NUIEventKeysAdjust.setUserID(app, "user-1")
        NUIEventKeysAdjust.trackingEvent(app, "LEVEL_UP", mapOf("level" to 3, "skipped" to listOf(1)))
        NUIEventKeysAdjust.trackingEvent(app, "UNKNOWN", emptyMap())
        NUIEventKeysAdjust.trackingEvent(app, "BLANK", emptyMap())
        NUIEventKeysAdjust.trackingEvent(app, "PURCHASE", mapOf("value" to "1.5", "currency" to "KRW"))
        NUIEventKeysAdjust.trackingEvent(app, "PURCHASE", mapOf("value" to "1.5"))
        assertEquals("a known event and a purchase with value and currency", before + 2, Adjust.trackedEventCount())
    }

    @Test
    fun userIdStaysThroughAnOldSavedStateAndADestroyedScreen() {
        val app = RuntimeEnvironment.getApplication()
        NXPApplicationConfigManager.getInstance().initialize(app)
        NUIEventKeysKeyLoader.setEventKeys(
            NXPGetEventKeysResponse(
                NXPGetEventKeysResponse.ResultSet(listOf(NXPEventKeysInfo("LEVEL_UP", "lv1")), NXPMarketingToolInfo("app-token"))
            )
        )
        NUIEventKeysAdjust.initializeEventKeys(app)
        NUIEventKeysAdjust.setUserID(app, "user-2")

        // A screen recreated from state saved before the user ID was set, then closed.
        val first = Robolectric.buildActivity(Activity::class.java).create(Bundle())
        val firstState = Bundle()
        first.saveInstanceState(firstState)
        assertEquals("user-2", firstState.getString("uid"))
        first.destroy()

        val second = Robolectric.buildActivity(Activity::class.java).create()
        val secondState = Bundle()
        second.saveInstanceState(secondState)
        assertEquals("the next screen still reaches the SDK", "user-2", secondState.getString("uid"))
    }
}
