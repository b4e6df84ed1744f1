package com.callalin.platform.ui.community

import com.callalin.core_ktx.core.utils.NXPJsonUtil

/**
 * What the daily limit remembers (as JSON in the common preferences): when the community was last
 * offered (seconds), the start date of the newest admin thread seen then, and for which service
 * and community.
 */
data class NewLastTimeInfo(
    val saveTime: Long,
    val newStartDate: Long,
    val svcId: String?,
    val communityId: String,
) {
    fun toJsonString(): String = NXPJsonUtil.toJsonString(this).orEmpty()
}
