/*
 * Passes a non-null app locale to NXDAnalytics once NXPNXLog is initialized. A null locale, or
 * missing initialization, makes no library call and reports nothing back.
 */
package com.callalin.platform.stat

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.datasdk.NXDAnalytics

internal suspend fun setAppLocale(appLocale: String?) {
    if (!NXPNXLog.isInitialized) {
        ToyLog.dd("NXLog : NXlog need to init.")
        return
    }

    ToyLog.dd("NXLog setAppLocale : $appLocale")

    if (appLocale != null) {
        NXDAnalytics.setAppLocale(appLocale)
    }
}
