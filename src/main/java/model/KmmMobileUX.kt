package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Base fields (objectId, createdAt, updatedAt, className, epochUpdated, epochCreated, klassName)
// come from CalendarEvent and are serialized ahead of the fields below.
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmMobileUX")
data class KmmMobileUX(
    val preSurvey: KmmSurveyPack? = null,
    val postSurvey: KmmSurveyPack? = null,
    val allowRedo: Boolean = false,
    val downloadAvailable: Boolean = false,
    val appIconURL: String? = null,
    val customName: String? = null,
    val originalName: String? = null,
    val tasks: List<String>? = null,

    val testAppSetting: TestAppSettingOs? = null,
    val customURIScheme: Map<String, String>? = null,
    val appTypes: List<String>? = null,
    val installationFileURL: InstallationFileUrl? = null,
    val transcriptionLocale: String? = null,
    val creator: KmmUser? = null
) : CalendarEvent()
