/*
 * Defines a serializable settings record for an app test build, built on CalendarEvent, whose
 * fields all default to null or false so a payload can leave any of them out. The class decodes
 * and encodes under a fixed serial name. It overrides equals, hashCode and toString by hand over
 * the same fourteen fields in declaration order, which keeps the hash in step with equality.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Keeps the serial name the payloads are written and read with.
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmAppTestBuildSetting")
class AppTestBuildSetting (
    val campaign: KmmCampaign? = null,
    val downloadAvailable: Boolean = false,
    val testURL: String? = null,
    val appTypes: List<String>? = null,
    val appSize: Map<String, String>? = null,
    val requiredSessionInfo: RequiredSessionInfo? = null,
    val appIconURL: String? = null,
    val aosAppIconURL: String? = null,
    val customName: String? = null,
    val originalAppName: String? = null,
    val customNameAndroid: String? = null,
    val originalAppNameAndroid: String? = null,
    val installationFileURL: InstallationFileUrl? = null,
    val options: KmmAppTestBuildSettingOptions? = null
): CalendarEvent() {
    // Equality and hashing cover only this class's own fields, not the inherited ones.
    override fun equals(other: Any?) = (other is AppTestBuildSetting) && (campaign == other.campaign) && (downloadAvailable == other.downloadAvailable) && (testURL == other.testURL) && (appTypes == other.appTypes) && (appSize == other.appSize) && (requiredSessionInfo == other.requiredSessionInfo) && (appIconURL == other.appIconURL) && (aosAppIconURL == other.aosAppIconURL) && (customName == other.customName) && (originalAppName == other.originalAppName) && (customNameAndroid == other.customNameAndroid) && (originalAppNameAndroid == other.originalAppNameAndroid) && (installationFileURL == other.installationFileURL) && (options == other.options)
    /**
     * Folds the fields in declaration order: it starts from campaign's hash, then multiplies by 31
     * and adds the next field's hash, with each null counting as 0. Int overflow wraps silently,
     * and the same values placed in different fields give different results.
     */
    override fun hashCode() = (((((((((((((campaign?.hashCode() ?: 0) * 31 + downloadAvailable.hashCode()) * 31 + (testURL?.hashCode() ?: 0)) * 31 + (appTypes?.hashCode() ?: 0)) * 31 + (appSize?.hashCode() ?: 0)) * 31 + (requiredSessionInfo?.hashCode() ?: 0)) * 31 + (appIconURL?.hashCode() ?: 0)) * 31 + (aosAppIconURL?.hashCode() ?: 0)) * 31 + (customName?.hashCode() ?: 0)) * 31 + (originalAppName?.hashCode() ?: 0)) * 31 + (customNameAndroid?.hashCode() ?: 0)) * 31 + (originalAppNameAndroid?.hashCode() ?: 0)) * 31 + (installationFileURL?.hashCode() ?: 0)) * 31 + (options?.hashCode() ?: 0)
    /**
     * Prints the KmmAppTestBuildSetting name, matching the last part of the serial name rather
     * than the Kotlin class name. Null fields print as "null", and nested values use their own
     * toString.
     */
    override fun toString(): String = "KmmAppTestBuildSetting(campaign=$campaign, downloadAvailable=$downloadAvailable, testURL=$testURL, appTypes=$appTypes, appSize=$appSize, requiredSessionInfo=$requiredSessionInfo, appIconURL=$appIconURL, aosAppIconURL=$aosAppIconURL, customName=$customName, originalAppName=$originalAppName, customNameAndroid=$customNameAndroid, originalAppNameAndroid=$originalAppNameAndroid, installationFileURL=$installationFileURL, options=$options)"
}
