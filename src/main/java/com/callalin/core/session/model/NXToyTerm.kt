package com.callalin.core.session.model

/**
 * One term of service as the platform sends it; isAgree is 1 once agreed.
 */
data class NXToyTerm(
    var termID: String = "",
    var pTermsID: String? = null,
    var title: String = "",
    var type: String? = null,
    var optional: Int = 0,
    var isAgree: Int = 0,
    var exposureType: ExposureType = ExposureType.NORMAL,
    var titleReplacements: List<TitleReplacement>? = null
) {
    enum class ExposureType {
        NORMAL,
        GDPR
    }

    /** A part of the title shown as a link. */
    data class TitleReplacement(
        var target: String = "",
        var replacement: String = "",
        var link: String = ""
    )
}
