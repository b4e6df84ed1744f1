package com.callalin.platform.ui.board

import android.app.Activity
import android.content.Context
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.platform.games.Games
import com.callalin.platform.ui.model.NUIError
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The data and link handling behind a promotion page: headers, user, locale and region answers,
 * the "do not show today" choice per placement, and the opening of the page's links.
 */
class NUIEventBuilderViewModel(private val eventBuilderInfo: INUIEventBuilderInfo) {

    fun getDefaultHeader(): MutableMap<String, String> {
        val headers = mutableMapOf("locale" to NXPDevice.getLocale().localeCode)
        NXToySessionManager.getInstance().validSession?.nptoken?.let { headers["npToken"] = it }
        return headers
    }

    /** Reports a failed page load to [listener] and returns the message to show. */
    fun onReceivedError(
        activity: Activity?,
        errorCode: Int,
        description: String,
        failingUrl: String,
        listener: (String, String, String, String, Int) -> Unit
    ): String {
        val error = EventBuilderErrorCode.WEB_LOAD_FAILED
        val message = EventBuilderErrorCode.errorMessage(error, activity)
        listener.invoke(error.code.toString(), message, "", "", 0)
        return "$message\n($errorCode $description)"
    }

    fun getUserInfo(): String {
        val session = NXToySessionManager.getInstance().validSession
        val games = Games.getInstance()
        return JSONObject()
            .put("userId", session?.userId.orEmpty())
            .put("npsn", session?.npsn ?: 0L)
            .put("characterId", games.characterID.orEmpty())
            .put("worldId", games.worldID.orEmpty())
            .toString()
    }

    fun getLocale(): String = JSONObject().put("locale", NXPDevice.getLocale().localeCode).toString()

    fun getServerRegion(): String = JSONObject()
        .put("country", NXPDevice.getCountry().countryCode)
        .put("gameServerCode", Games.getInstance().getGameServerCode().orEmpty())
        .toString()

    /** state "Y" (or "true") hides [placementSlug] for the rest of today; any other value shows it again. */
    fun doNotShowToday(placementSlug: String, state: String): String {
        val preferences = preferences() ?: return resultJson(false)
        val hide = state.equals("Y", true) || state.equals("true", true)
        preferences.edit().apply {
            if (hide) putString(placementSlug, today()) else remove(placementSlug)
        }.apply()
        return resultJson(true)
    }

    /**
     * Reads the page's link options ({"linkType", "url", "meta", "pid"}) and opens the link through
     * [open]. Text that is no JSON object counts as a link of no type.
     */
    fun openLink(
        activity: Activity?,
        linkOptions: String,
        open: (EventBuilderLinkType, String, String, String) -> NUIError
    ): NUIError {
        val options = runCatching { JSONObject(linkOptions) }.getOrDefault(JSONObject())
        return open(
            EventBuilderLinkType.from(options.optInt("linkType", EventBuilderLinkType.NONE.value)),
            options.optString("url"),
            options.optString("meta"),
            options.optString("pid")
        )
    }

    fun createOpenLinkCallbackJavaScript(error: NUIError): String =
        JSONObject().put("code", error.code).put("message", error.message).toString()

    private fun resultJson(success: Boolean) = JSONObject().put("result", success).toString()

    private fun today(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    private fun preferences() = NXPApplicationConfigManager.getInstance().applicationContext
        ?.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREFERENCE_NAME = "NUIEventBuilderDoNotShowToday"
    }
}
