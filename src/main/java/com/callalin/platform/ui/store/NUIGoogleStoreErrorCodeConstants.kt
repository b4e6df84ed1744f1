package com.callalin.platform.ui.store

/** Error codes of the Google Play vendor. */
enum class NUIGoogleStoreErrorCodeConstants(val code: Int) {
    Error(5301),
}
