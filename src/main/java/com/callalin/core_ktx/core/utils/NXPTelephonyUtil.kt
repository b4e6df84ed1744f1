package com.callalin.core_ktx.core.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager

object NXPTelephonyUtil {
    private fun manager(context: Context): TelephonyManager? =
        context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

    /** The device's phone number; "" without the permission or a SIM. */
    @SuppressLint("MissingPermission", "HardwareIds")
    @JvmStatic
    fun getPhoneNumber(context: Context): String {
        val granted = listOf(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE)
            .any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) return ""
        return try {
            manager(context)?.line1Number.orEmpty()
        } catch (e: SecurityException) {
            ""
        }
    }

    /** Mobile country code of the network operator, or null. */
    @JvmStatic
    fun getMcc(context: Context): String? = manager(context)?.networkOperator?.takeIf { it.length >= 5 }?.substring(0, 3)

    /** Mobile network code of the network operator, or null. */
    @JvmStatic
    fun getMnc(context: Context): String? = manager(context)?.networkOperator?.takeIf { it.length >= 5 }?.substring(3)
}
