package com.callalin.platform.ui.auth.provider

import android.app.Activity
import com.callalin.platform.ui.web.NUICustomTabs

/** Chooses where a web sign-in runs: a Custom Tab of a browser that has them, else a WebView dialog. */
class NUIWebOAuthViewTypeFinder {
    enum class ViewType { WEB, CUSTOM_TAB }

    /** CUSTOM_TAB comes with the browser's package name, WEB with null. */
    fun getLaunchingViewTypeAndPackage(activity: Activity): Pair<ViewType, Any?> {
        val packageName = NUICustomTabs.getCustomTabBrowserPackage(activity, "https://")
        return if (packageName.isNullOrEmpty()) Pair(ViewType.WEB, null) else Pair(ViewType.CUSTOM_TAB, packageName)
    }
}
