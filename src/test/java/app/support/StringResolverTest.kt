package app.support

import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StringResolverTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun resolvesNamedStringsAndFallsBackToTheName() {
        assertEquals("OK", StringResolver.getOkText(context))
        assertEquals("Cancel", StringResolver.getCancelText(context))
        assertEquals("no_such_string", StringResolver.getStringById(context, "no_such_string"))
        assertEquals("common_text_ok", StringResolver.getOkText("not a context"))
        assertEquals("no_such_string", StringResolver.getFormattedString(context, "no_such_string", listOf(1)))
    }
}
