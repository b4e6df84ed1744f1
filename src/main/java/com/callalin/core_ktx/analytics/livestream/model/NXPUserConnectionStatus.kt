package com.callalin.core_ktx.analytics.livestream.model

/** The additional properties of a user connection status report to the livestream service. */
data class NXPUserConnectionStatus(
    val instanceId: String,
    val isLongTermConnectionKeep: Int,
    val userIdentifier: String,
    val serverId: String,
    val channelId: String,
    val osVersion: String,
    val usecId: String?,
    val toyId: String,
    val deviceCountryCode: String,
    val deviceLocale: String,
    val applicationId: String,
    val advertiseId: String?,
    val deviceUUID: String,
    val deviceIdfv: String,
    val trackingAuthorizationStatus: String?
) {
    /** Game-server process id of the report; not sent in the properties. */
    @Transient
    var gsPid: String? = null
}
