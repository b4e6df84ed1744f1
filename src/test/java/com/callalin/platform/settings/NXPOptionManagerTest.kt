package com.callalin.platform.settings

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyLoginType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NXPOptionManagerTest {
    @Test
    fun storesValidOptionsInPreferencesAndTellsListenersOfChanges() {
        NXPApplicationConfigManager.getInstance().initialize(RuntimeEnvironment.getApplication())
        val manager = NXPOptionManager.getInstance()
        val updates = mutableListOf<NXPOptions>()
        manager.addOptionChangeListener { updates.add(it.copy()) }

        val google = NXToyLoginType.LoginTypeGoogle.value
        manager.setOptions(NXPOptions(listOf(google, google, 999), NXPOptions.OptionValue.Enabled, null, NXPOptions.OptionValue.Disabled, null))
        val options = manager.getOptions()
        assertEquals(listOf(google), options.loginTypeList)
        assertTrue(options.isGoogleSignInInsteadOfGcidLogin)
        assertEquals(1, updates.size)

        val preference = NXToyCommonPreferenceController.getInstance()
        assertEquals("[$google]", preference.optionUseMemberships)
        assertEquals(1, preference.googleSignInInsteadOfGcidLogin)
        assertEquals(0, preference.useNgsx)
        assertEquals(-1, preference.useNgsm)

        // Setting the same values again changes nothing, so listeners are not called.
        manager.setOptions(NXPOptions(listOf(google), NXPOptions.OptionValue.Enabled, null, null, null))
        assertEquals(1, updates.size)
        assertFalse(manager.getOptions().ngsxOption == NXPOptions.OptionValue.Enabled)
    }
}
