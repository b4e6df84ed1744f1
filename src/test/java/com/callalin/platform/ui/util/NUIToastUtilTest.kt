package com.callalin.platform.ui.util

import android.os.Looper
import android.widget.Toast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NUIToastUtilTest {
    @Test
    fun aSecondToastWaitsUntilTheFirstIsGone() {
        val app = RuntimeEnvironment.getApplication()
        val start = System.currentTimeMillis()
        NUIToastUtil.show(app, "first")
        NUIToastUtil.show(app, "second", Toast.LENGTH_LONG)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("first", ShadowToast.getTextOfLatestToast())

        val end = start + 10_000
        while (ShadowToast.shownToastCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("second", ShadowToast.getTextOfLatestToast())
        assertTrue("the short toast holds the queue for 2.6 s", System.currentTimeMillis() - start >= 2600)
    }

    @Test
    fun interfaceStyleNumbersRoundTripAndUnknownOnesMeanLight() {
        NUIUserInterfaceStyle.values().forEach { assertEquals(it, NUIUserInterfaceStyle.valueOf(it.toInt())) }
        assertEquals(NUIUserInterfaceStyle.LIGHT, NUIUserInterfaceStyle.valueOf(5))
    }
}
