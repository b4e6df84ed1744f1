package com.callalin.platform.ui.push

import com.callalin.core_ktx.core.utils.NXPJsonUtil

/** The user's push choices on the push server: ad pushes and night pushes (null when the service has none). */
class NUIPushPolicies(
    private var ad: Policy? = null,
    private var night: Policy? = null
) {
    class Policy(var enable: Boolean = false)

    fun getAdPolicy(): Policy? = ad

    fun getNightPolicy(): Policy? = night

    fun setEnableAdPolicy(enable: Boolean) {
        ad?.enable = enable
    }

    fun setEnableNightPolicy(enable: Boolean) {
        night?.enable = enable
    }

    /** JSON text, which fromObject reads back. */
    override fun toString(): String = NXPJsonUtil.toJsonString(this).orEmpty()
}
