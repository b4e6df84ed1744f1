/*
 * Holds thread and board IDs plus release and start-date strings, all with empty defaults.
 */
package com.callalin.core_ktx.core.networking.rpcs.community.model

data class NXPLastAdminThreadInfo (
    val threadId: Long = 0,
    val boardId: Long = 0,
    val release: String = "",
    val startDate: String = ""
)
