package app.ui.binding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import io.lorralor.sharedmodule.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewBindingTest {
    private val inflater = LayoutInflater.from(
        ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.LorralorTheme)
    )

    @Test
    fun bindFindsEveryViewOfTheRealLayoutAndNamesTheFirstMissingOne() {
        // The constant-sum row: ConstantSumViewHolder finds its number field again by R.id.evNumber.
        val row = EditTextFormBinding.inflate(inflater)
        assertSame(row.editText, row.root.findViewById(R.id.evNumber))

        (row.messageText.parent as ViewGroup).removeView(row.messageText)
        val error = runCatching { EditTextFormBinding.bind(row.root) }.exceptionOrNull()
        assertEquals(
            "Missing required view with ID: io.lorralor.sharedmodule:id/messageText",
            (error as NullPointerException).message
        )
    }
}
