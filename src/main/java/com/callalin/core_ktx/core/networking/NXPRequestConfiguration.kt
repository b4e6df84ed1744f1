package com.callalin.core_ktx.core.networking

/**
 * Device and app facts a Bolt request sends in its headers and npparams.
 */
data class NXPRequestConfiguration(
    val gid: String = "",
    val appVersionCode: String = "",
    val applicationID: String = "",
    val adid: String = "",
    val mnc: String = "",
    val mcc: String = "",
    val deviceModel: String = "",
    val carrierName: String = "",
    val acceptLanguage: String = "",
    val acceptCountry: String = "",
    val initialCountry: String = "",
    val deviceCountry: String = "",
    val uuid: String = "",
    val uuid2: String = "",
    val appSetScope: Int = 0,
    val appSetID: String = ""
)
