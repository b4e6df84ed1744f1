package com.callalin.platform.ui.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.util.NUILocaleManager
import kr.co.callalin.mdev.android.activity.NPActivityResultManager

object NUICustomTabs {

    /**
     * Opens url in a Custom Tab of a browser that supports them. If no browser qualifies, callback
     * gets an error. Otherwise it gets an empty NXPError once the activity result comes back.
     */
    fun showCustomTab(activity: Activity, url: String, callback: ((NXPError) -> Unit)?) {
        var url = url
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://$url"
        }
        val packageName = getCustomTabBrowserPackage(activity, url)
        // When no browser qualifies, a localized alert is shown. The callback also gets
        // URL_CALL_SETTINGS_CUSTOM_TAB_NOT_SUPPORTED with the same message text.
        if (packageName == null || packageName.isEmpty()) {
            val errorMessage = NUILocaleManager.localizedContext(activity.applicationContext)
                .getString(R.string.npres_url_call_settings_browser_not_found)

            NUIAlertDialog(activity).apply {
                message = errorMessage
                positiveButtonText =
                    NUILocaleManager.localizedContext(activity.applicationContext)
                        .getString(R.string.confirm)
                create()
                show()
            }

            if (null != callback) {
                callback.invoke(
                    NXPError(
                        NXToyErrorCode.URL_CALL_SETTINGS_CUSTOM_TAB_NOT_SUPPORTED.code,
                        errorMessage
                    )
                )
            }
            return
        }

        val customTabsIntent = CustomTabsIntent.Builder().build()
        // Pinning the package makes the intent open in the chosen browser rather than a chooser or
        // another default handler.
        customTabsIntent.intent.setPackage(packageName)
        customTabsIntent.intent.setData(Uri.parse(url))
        // The callback is registered before the activity starts so the result can be routed to it.
        // Every result code gives a default NXPError, so closing the tab is reported the same as
        // finishing.
        NPActivityResultManager.getInstance()
            .registerActivityResultCallback(REQUEST_CODE_PLCC_BROWSER) { requestCode, resultCode, data ->
                if (callback != null) {
                    val error = NXPError()
                    callback.invoke(error)
                }
            }
        activity.startActivityForResult(
            customTabsIntent.intent,
            REQUEST_CODE_PLCC_BROWSER
        )
    }

    /**
     * Checks whether the given [ResolveInfo] belongs to a full browser.
     *
     * @param resolveInfo The resolved activity, including its intent filter.
     * @return true if the filter handles VIEW for both http and https without authority restrictions.
     */
    private fun isFullBrowser(resolveInfo: ResolveInfo): Boolean {
        // The filter must match ACTION_VIEW, CATEGORY_BROWSEABLE, and at least one scheme,
        if (!resolveInfo.filter.hasAction(Intent.ACTION_VIEW)
            || !resolveInfo.filter.hasCategory(Intent.CATEGORY_BROWSABLE)
            || resolveInfo.filter.schemesIterator() == null
        ) {
            return false
        }

        // The filter must not be restricted to any particular set of authorities,
        if (resolveInfo.filter.authoritiesIterator() != null) {
            return false
        }

        // The filter must support both HTTP and HTTPS.
        var supportsHttp = false
        var supportsHttps = false
        // Not null here, because the check above already returned false for a null iterator.
        val schemeIter = resolveInfo.filter.schemesIterator()
        while (schemeIter.hasNext()) {
            val scheme = schemeIter.next()
            // The flags build up across schemes, and the method returns as soon as both http and
            // https have been seen.
            supportsHttp = supportsHttp or (SCHEME_HTTP == scheme)
            supportsHttps = supportsHttps or (SCHEME_HTTPS == scheme)
            if (supportsHttp && supportsHttps) {
                return true
            }
        }

        // The filter does not support both schemes.
        return false
    }

    /**
     * A third party app can support Custom Tabs by implementing a Service with an intent filter
     * for the action "android.support.customtabs.action.CustomTabsService".
     *
     * @param pm [PackageManager] used to resolve the service.
     * @param packageName The package name to be checked.
     * @return isSupportedCustomTab Return true if the package supports custom tabs.
     */
    private fun isSupportedCustomTab(pm: PackageManager, packageName: String): Boolean {
        val serviceIntent = Intent()
        serviceIntent.setAction("android.support.customtabs.action.CustomTabsService")
        serviceIntent.setPackage(packageName)

        // Resolve Service
        return pm.resolveService(
            serviceIntent,
            0
        ) != null
    }

    /**
     * @param context [Context] to use for accessing [PackageManager].
     * @return The package name recommended to use for connecting to custom tabs related components or null if cannot resolve.
     */
    internal fun getCustomTabBrowserPackage(context: Context, url: String): String? {
        // Among full browsers that also expose the Custom Tabs service, the default VIEW handler
        // wins. Otherwise the last match in query order is kept. Returns null if none match.
        var packageNameToUse: String? = null

        val pm = context.packageManager

        // Get default VIEW intent handler.
        val activityIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(url)
        )

        // With flags 0 and no default set, this can resolve to the system chooser. Its package
        // matches no browser in the loop, so the fallback choice is used.
        val defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0)
        var defaultViewHandlerPackageName: String? = null
        if (defaultViewHandlerInfo != null) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName
        }

        // Get all apps that can handle VIEW intents.
        val resolvedActivityList = pm.queryIntentActivities(
            activityIntent,
            PackageManager.MATCH_ALL or PackageManager.GET_RESOLVED_FILTER
        )
        for (info in resolvedActivityList) {
            if (!isFullBrowser(info)) {
                continue
            }
            val packageName = info.activityInfo.packageName
            // Check if this package also resolves the Custom Tabs service.
            if (!isSupportedCustomTab(pm, packageName)) {
                continue
            }

            // If we found the default handler, break early.
            if (packageName == defaultViewHandlerPackageName) {
                packageNameToUse = packageName
                break
            }

            packageNameToUse = packageName
        }

        return packageNameToUse
    }

    /**
     * Key for NPActivityResultManager. It must not clash with other request codes registered
     * there, such as 10011 in NUIFileChooser.
     */
    private const val REQUEST_CODE_PLCC_BROWSER = 50425
    private const val SCHEME_HTTP = "http"
    private const val SCHEME_HTTPS = "https"
}
