package com.callalin.core_ktx.core.utils

import android.content.Context

object NXPGooglePlayGamesUtil {
    private const val HPE_FEATURE = "com.google.android.play.feature.HPE_EXPERIENCE"

    /** True when the app runs on Google Play Games for PC. */
    @JvmStatic
    fun isHpePlatform(context: Context): Boolean = context.packageManager.hasSystemFeature(HPE_FEATURE)
}
