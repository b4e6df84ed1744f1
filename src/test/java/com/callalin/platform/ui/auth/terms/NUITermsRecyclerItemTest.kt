package com.callalin.platform.ui.auth.terms

import com.callalin.core.session.model.NXToyTerm
import com.callalin.platform.ui.auth.terms.viewmodel.NUITermsCheckedChangeListener.Priority
import com.callalin.platform.ui.auth.terms.viewmodel.NUITermsRecyclerItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NUITermsRecyclerItemTest {
    @Test
    fun uncheckingAParentUnchecksAndDisablesTheChainBelowIt() {
        val marketing = NXToyTerm(termID = "m", title = "Marketing")
        val push = NXToyTerm(termID = "p", pTermsID = "m", title = "Push")
        val night = NXToyTerm(termID = "n", pTermsID = "p", title = "Night push")
        val parent = NUITermsRecyclerItem(marketing, "[Optional]", true)
        val child = NUITermsRecyclerItem(push, "", false)
        val grandchild = NUITermsRecyclerItem(night, "", false)
        parent.addCheckedChangeListener(child, Priority.LOW)
        child.addCheckedChangeListener(grandchild, Priority.LOW)

        parent.checked = true
        assertTrue(child.enabled)
        assertFalse(child.checked)
        child.checked = true
        grandchild.checked = true
        assertEquals(listOf(1, 1, 1), listOf(marketing.isAgree, push.isAgree, night.isAgree))

        parent.checked = false
        assertFalse(child.checked || grandchild.checked || child.enabled || grandchild.enabled)
        assertEquals(listOf(2, 2, 2), listOf(marketing.isAgree, push.isAgree, night.isAgree))
        assertEquals("[Optional] Marketing", parent.description.toString())
    }
}
