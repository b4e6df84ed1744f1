package com.callalin.platform.ui.community

/**
 * Community error codes. NoticeNoNewOrLimit is the SDK's own (the daily limit held the dialog
 * back); Maintenance and RestrictCountry come from the community server.
 */
enum class NUICommunityErrorCode(val value: Int) {
    NoticeNoNewOrLimit(1),
    Maintenance(40301),
    RestrictCountry(40302),
}
