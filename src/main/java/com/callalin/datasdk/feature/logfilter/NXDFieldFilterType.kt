package com.callalin.datasdk.feature.logfilter

/** What is done to a common header field before a log is written. */
enum class NXDFieldFilterType {
    /** The field is left out. */
    NXDFieldFilterTypeExclude,
    /** The value is replaced by its SHA-256 hex. */
    NXDFieldFilterTypeHashing,
    /** Every character of the value is replaced by '*'. */
    NXDFieldFilterTypeMasking
}
