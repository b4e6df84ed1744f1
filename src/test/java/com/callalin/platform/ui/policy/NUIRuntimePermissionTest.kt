package com.callalin.platform.ui.policy

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.widget.Button
import com.callalin.core_ktx.idleMainUntil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.hostActivity
import com.callalin.platform.ui.policy.permission.NUIRequestPermissionInfo
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NUIRuntimePermissionTest {
    private lateinit var activity: Activity
    private var answer: Pair<Array<String>, IntArray>? = null
    private val callback = { _: Int, permissions: Array<String>, results: IntArray -> answer = permissions to results }

    @Before
    fun setUp() {
        activity = hostActivity()
    }

    private fun camera() = NUIRequestPermissionInfo().apply { addPermission(Manifest.permission.CAMERA) }

    @Test
    fun requestGoesToTheSystemAndTheForwardedResultComesBack() {
        shadowOf(activity.application).denyPermissions(Manifest.permission.CAMERA)
        NUIRuntimePermission.requestPermissions(activity, camera(), 77, callback)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(77, asked.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), asked.requestedPermissions)
        assertNull(answer)

        NUIRuntimePermission.onRequestPermissionsResult(activity, 77, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertArrayEquals(intArrayOf(PackageManager.PERMISSION_DENIED), answer!!.second)
    }

    @Test
    fun grantedPermissionAnswersAtOnceWithoutAsking() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        NUIRuntimePermission.requestPermissionsInternal(activity, camera(), 78, callback)
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertArrayEquals(intArrayOf(PackageManager.PERMISSION_GRANTED), answer!!.second)
        assertEquals(true, NUIRuntimePermission.checkGrantedPermission(activity, Manifest.permission.CAMERA))
    }

    @Test
    fun sdkConfirmDialogComesBeforeTheSystemRequest() {
        shadowOf(activity.application).denyPermissions(Manifest.permission.CAMERA)
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        NUIRuntimePermission.requestPermissionsInternal(activity, camera(), 79, callback)
        idleMainUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertNull(shadowOf(activity).lastRequestedPermission)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.permissionAgreeButton)!!.performClick()
        idleMainUntil { shadowOf(activity).lastRequestedPermission != null }
        assertEquals(79, shadowOf(activity).lastRequestedPermission.requestCode)

        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        NUIRuntimePermission.onRequestPermissionsResult(activity, 79, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertArrayEquals(intArrayOf(PackageManager.PERMISSION_GRANTED), answer!!.second)
    }
}
