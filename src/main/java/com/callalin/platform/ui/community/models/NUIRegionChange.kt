/*
 * Mutable community settings record where communityId is required and every other field, including
 * the country-code list, is nullable.
 */
package com.callalin.platform.ui.community.models

internal data class NUIRegionChange(
    var communityId: Long,
    var userTitle: String?,
    var communityType: String?,
    var countryCodes: List<String>?,
    var alias: String?,
    var languageCode: String?,
    var gaCode: String?,
    var stickerUseYn: String?,
    var sdkFooterYn: String?
)
