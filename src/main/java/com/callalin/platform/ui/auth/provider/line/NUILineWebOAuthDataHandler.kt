package com.callalin.platform.ui.auth.provider.line

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import com.callalin.core.android.NXPApplicationConfigManager
import java.util.UUID

/**
 * The LINE authorization request and its answer. The page redirects to
 * nexonlineauth://<package>/complete?code=...&state=... (or /fail); the result carries the
 * authorization code for the token exchange.
 */
class NUILineWebOAuthDataHandler(private val activity: Activity) {
    private val state = UUID.randomUUID().toString()
    private val redirectUri = "nexonlineauth://${activity.packageName}/complete"

    fun createLoginUri(): Uri = Uri.parse(
        NXPApplicationConfigManager.getInstance().getSetting("lineAuthorizeUrl", "https://access.line.me/oauth2/v2.1/authorize")
    ).buildUpon()
        .appendQueryParameter("response_type", "code")
        .appendQueryParameter("client_id", NXPApplicationConfigManager.getInstance().getSetting("lineChannelId", ""))
        .appendQueryParameter("redirect_uri", redirectUri)
        .appendQueryParameter("state", state)
        .appendQueryParameter("scope", "profile openid")
        .build()

    /** The code of a redirect that answers this request; an answer with another state gives an empty bundle. */
    fun createLoginResult(schemeData: String): Bundle {
        val uri = Uri.parse(schemeData)
        if (uri.getQueryParameter("state") != state) return bundleOf()
        return bundleOf("code" to uri.getQueryParameter("code"), "redirectUri" to redirectUri)
    }
}
