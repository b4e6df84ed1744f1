/*
 * Redeems coupons for the signed-in user in two ways. redeemCoupon checks the session, order id
 * and pin, calls NXPCoupon, and maps its response or error to a Result carrying an NUIError.
 * showCouponRedemptionWeb gathers game and caller details into query parameters, and createWebInfo
 * turns them into a localized coupon web URL. It then suspends until the web dialog closes, and
 * closing resumes it with success.
 */
package com.callalin.platform.ui.coupon

import android.app.Activity
import android.content.Context
import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.coupon.response.NXPRedeemCouponResponse
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.coupon.NXPCoupon
import com.callalin.platform.games.Games
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.model.toUIError
import com.callalin.platform.ui.util.NUIColorSystem
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.util.NUIThemeUtils
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.ui.web.NUIWebInfo
import kotlinx.coroutines.suspendCancellableCoroutine
import java.net.URLEncoder

class NUICoupon {
    suspend fun redeemCoupon(
        context: Context,
        useCouponInfo: NUIRedeemCouponInfo
    ): Result<Unit> {
        // A null session ends the call with an InvalidAuth error and a localized login message
        // before any parameter is checked.
        NXToySessionManager.getInstance().getValidSession()
            ?: return Result.failure(
                NUIError(
                    code = AuthErrorCode.InvalidAuth.value,
                    message = NUILocaleManager.localizedContext(context).getString(R.string.npres_common_need_to_login),
                    detail = "not logged in user."
                )
            )

        // Order id is checked before pin, so a request missing both reports only the invalid order
        // id; whitespace-only strings fail the same way as null.
        if (useCouponInfo.orderId.isNullOrBlank()) {
            return Result.failure(
                NUIError(
                    code = NUICouponErrorCode.InvalidParameter.rawValue,
                    message = NUILocaleManager.localizedContext(context).getString(R.string.npres_common_invalid_parameter),
                    detail = "invalid order id."
                )
            )
        }
        if (useCouponInfo.pin.isNullOrBlank()) {
            return Result.failure(
                NUIError(
                    code = NUICouponErrorCode.InvalidParameter.rawValue,
                    message = NUILocaleManager.localizedContext(context).getString(R.string.npres_common_invalid_parameter),
                    detail = "invalid pin."
                )
            )
        }

        val coupon = NXPCoupon()
        // Character, world and realm fields are passed through without validation.
        val result: Result<NXPRedeemCouponResponse> = coupon.redeemCoupon(
            useCouponInfo.orderId,
            useCouponInfo.pin,
            useCouponInfo.characterName,
            useCouponInfo.worldName,
            useCouponInfo.characterLevel,
            useCouponInfo.characterClass,
            useCouponInfo.realmId
        )
        // A successful call can still be a coupon failure: only sdkResCode 0 maps to success,
        // while a code such as 67000 becomes an NUIError with that code, the response message and
        // the detail as JSON; call failures go through NXPError.toUIError.
        return result.fold(onSuccess = {
            if (it.sdkResCode.toInt() == NUICouponErrorCode.Success.rawValue) {
                Result.success(Unit)
            } else {
                Result.failure(
                    NUIError(
                        code = it.sdkResCode.toInt(),
                        message = it.message,
                        detail = NXPJsonUtil.toJsonString(it.detail).orEmptyJsonString()
                    )
                )
            }
        }, onFailure = {
            Result.failure((it as NXPError).toUIError())
        })
    }

    /**
     * Builds the in-app coupon page URL from the CouponWeb server base, a locale path and an
     * encoded query string.
     */
    private fun createWebInfo(queryParameters: Map<String, String?>): NUIWebInfo {
        var locale = NXPDevice.getLocale().localeCode
        // Locale codes are lowercased with hyphens, so en_US becomes en-us and the path starts
        // with /en-us/in-app?.
        locale = locale.replace('_', '-').lowercase()
        // Null values are dropped rather than sent empty, and keys and values are URL-encoded as
        // UTF-8, so a space becomes +.
        val path =
            "/$locale/in-app?${
                queryParameters
                    .filterValues { it != null }
                    .map { "${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value, "UTF-8")}" }
                    .joinToString("&")
            }"
        val urlString =
            NXPApplicationConfigManager.getInstance()
                .getServerURL(NXPApplicationConfigInterface.ServerType.CouponWeb) + path
        ToyLog.dd("coupon web url: $urlString")
        // The page is shown without a title bar and with inSignSSO enabled.
        return NUIWebInfo(urlString).apply {
            hasTitleBar = false
            inSignSSO = true
        }
    }

    suspend fun showCouponRedemptionWeb(
        activity: Activity,
        webRedeemCouponInfo: NUIWebRedeemCouponInfo
    ): Result<Unit> {
        // Character and world ids come from the Games singleton, not from the caller's info, while
        // names, region, realm, level and class come from the caller.
        val gid: String = NXPApplicationConfigManager.getInstance().serviceId
        val gameInfo: Games = Games.getInstance()
        // Only the DARK color system yields dark; any other system yields light.
        val colorSystem = if (NUIThemeUtils.getCurrentColorSystem(activity) == NUIColorSystem.DARK) "dark" else "light"
        // A null characterLevel stays null, so createWebInfo omits gcLevel.
        val queryParam = mapOf(
            "gid" to gid,
            "gcId" to gameInfo.characterID,
            "gcName" to webRedeemCouponInfo.characterName,
            "worldId" to gameInfo.worldID,
            "worldName" to webRedeemCouponInfo.worldName,
            "regionId" to webRedeemCouponInfo.regionId,
            "regionName" to webRedeemCouponInfo.regionName,
            "realmId" to webRedeemCouponInfo.realmId,
            "gcLevel" to webRedeemCouponInfo.characterLevel?.toString(),
            "gcClass" to webRedeemCouponInfo.characterClass,
            "theme" to colorSystem
        )

        // Suspends until the coupon web dialog is closed.
        return suspendCancellableCoroutine { continuation ->
            val dialog = NUIWebDialog.newInstance(activity, createWebInfo(queryParam), false)
            // Both listener arguments are ignored, so closing resumes with success whatever
            // happened in the page.
            dialog.setCloseListener { _, _ ->
                continuation.safeResume(Result.success(Unit))
            }
            // The coroutine stays suspended until the close listener runs or the caller is
            // cancelled.
            dialog.showDialog(activity, "CouponWeb")
        }
    }
}
