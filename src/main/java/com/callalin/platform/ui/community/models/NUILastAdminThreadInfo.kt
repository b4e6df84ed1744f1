/*
 * Immutable value holding thread and board ids plus release and start-date strings.
 */
package com.callalin.platform.ui.community.models

internal data class NUILastAdminThreadInfo(
    val threadId: Long = 0,
    val boardId: Long = 0L,
    val release: String = "",
    val startDate: String = "",
)
