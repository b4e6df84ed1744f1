package com.callalin.platform.ui.policy.permission

import android.content.pm.PackageManager

/** One runtime permission of a request: its name, grant state, group name and the reason shown for it. */
class NUIPermission @JvmOverloads constructor(
    val name: String,
    var description: String? = null
) {
    var grantResult: Int = PackageManager.PERMISSION_DENIED
    var groupName: String? = null
}
