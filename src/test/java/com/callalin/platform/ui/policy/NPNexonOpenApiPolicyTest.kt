package com.callalin.platform.ui.policy

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.idleMainUntil
import com.callalin.core_ktx.startStandIn
import com.callalin.platform.ui.auth.awaitAlert
import com.callalin.platform.ui.auth.clickPositive
import com.callalin.platform.ui.auth.hostActivity
import com.callalin.platform.ui.auth.signIn
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.policy.nexonopenapi.NUINexonOpenApiPolicy.Companion.POLICY_TYPE_OPEN_API
import com.callalin.platform.ui.policy.openapi.NPNexonOpenApiPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.rest.RestStandInServer
import stubs.rest.ToyAuthStandIn

@RunWith(RobolectricTestRunner::class)
class NPNexonOpenApiPolicyTest {
    private lateinit var server: RestStandInServer
    private lateinit var ann: ToyAuthStandIn.User
    private val policy = NPNexonOpenApiPolicy()

    @Before
    fun setUp() {
        server = startStandIn()
        ann = server.toy.addUser(ToyAuthStandIn.User("guid-ann", "np-ann", 1))
        signIn(ann)
    }

    @After
    fun tearDown() = server.close()

    private fun get(): Pair<NUIError?, Boolean?> {
        var answer: Pair<NUIError?, Boolean?>? = null
        policy.getPolicy(RuntimeEnvironment.getApplication(), object : NPNexonOpenApiPolicy.GetNexonOpenApiPolicyListener {
            override fun onResult(error: NUIError?, enable: Boolean?) { answer = error to enable }
        })
        idleMainUntil { answer != null }
        return answer!!
    }

    @Test
    fun setsAndReadsThePolicy() {
        ann.policyStatus[POLICY_TYPE_OPEN_API] = 0
        assertEquals(null to false, get())
        var result: NXToyResult? = null
        policy.setPolicyDirectly(RuntimeEnvironment.getApplication(), true) { result = it }
        idleMainUntil { result != null }
        assertEquals(0, result!!.errorCode)
        assertEquals(null to true, get())
    }

    @Test
    fun turningItOnFromAScreenAsksForItsTermsFirst() {
        server.toy.addTerm("gid-test", ToyAuthStandIn.Term("t-openapi", "Open API terms"))
        server.toy.policyTerms[POLICY_TYPE_OPEN_API] = listOf(ToyAuthStandIn.Term("t-openapi", "Open API terms"))
        ann.policyStatus[POLICY_TYPE_OPEN_API] = 0
        var result: NXToyResult? = null
        policy.setPolicy(hostActivity(), true) { result = it }
        awaitAlert().clickPositive()
        idleMainUntil { result != null }
        assertEquals(0, result!!.errorCode)
        assertEquals(setOf("t-openapi"), ann.agreedTerms)
        assertEquals(1, ann.policyStatus[POLICY_TYPE_OPEN_API])
    }

    @Test
    fun serviceWithoutTheOpenApiIsNotEligible() {
        val (error, enable) = get()
        assertEquals(NXToyErrorCode.CODE_POLICY_SETTING_NOT_ELIGIBLE_FOR_FEATURE.code, error!!.code)
        assertNull(enable)
    }
}
