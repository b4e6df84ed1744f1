/*
 * Holds one survey section as a serializable value: its layouts, the id of the section that
 * follows, its ordering number, its title and description, attached image and video URLs, image
 * size strings and localized strings. Every constructor parameter has a default, so a decoder can
 * omit any of them. The class extends CalendarEvent, and it overrides equals, hashCode and
 * toString itself so that two sections with the same field values count as equal.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * \uC124\uBB38\uC9C0\uC758 \uD55C \uC139\uC158, \uD55C \uC139\uC158\uC5D0\uB294 \uC5EC\uB7EC \uAC1C\uC758 \uC18D\uC131\uC774 \uC788\uB2E4.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmSurveySection")
class KmmSurveySection(
    var sectionLayout: List<SectionLayout>? = null,
    var nextSectionId: String? = null,
    val sectionSequence: Int = 0,
    override val title: String? = null,
    val desc: String? = null,
    val attachedImageURL: String? = null,
    val attachedVideoURL: String? = null,
    val attachedVideoThumbnailURL: String? = null,
    val attachedImageSize: List<String>? = null,
    val localizedTitle: LocalizedStrings? = null,
    val localizedDesc: LocalizedStrings? = null,
    /** The questions and assets of the section, in the order shown. */
    val sequenceItems: List<SectionSequence>? = null
) : CalendarEvent() {

    /**
     * A getter with no backing field, so it reads title fresh each time, and kotlinx.serialization
     * neither writes nor reads it.
     */
    val titleAlias : String?
        get() = title

    /**
     * Mirrors desc the same way: no backing field, never serialized, and always equal to the
     * current desc.
     */
    val descAlias : String?
        get() = desc


    /**
     * sectionLayout and nextSectionId are var, so the result can change after an instance is
     * mutated.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KmmSurveySection) return false

        // Only this class's own fields are compared.
        if (sectionLayout != other.sectionLayout) return false
        if (nextSectionId != other.nextSectionId) return false
        if (sectionSequence != other.sectionSequence) return false
        if (title != other.title) return false
        if (desc != other.desc) return false
        if (attachedImageURL != other.attachedImageURL) return false
        if (attachedVideoURL != other.attachedVideoURL) return false
        if (attachedVideoThumbnailURL != other.attachedVideoThumbnailURL) return false
        if (attachedImageSize != other.attachedImageSize) return false
        if (localizedTitle != other.localizedTitle) return false
        if (localizedDesc != other.localizedDesc) return false
        if (sequenceItems != other.sequenceItems) return false

        return true
    }

    /**
     * Uses the same twelve fields as equals, so equal sections hash equally; each null adds 0
     * before the next multiply by 31, and Int overflow wraps silently. With every nullable field
     * null and sectionSequence 0, the result is 0. Mutating a var field changes the hash, so a
     * section already stored in a hash-based collection may no longer be found.
     */
    override fun hashCode(): Int {
        var result = sectionLayout?.hashCode() ?: 0
        result = 31 * result + (nextSectionId?.hashCode() ?: 0)
        result = 31 * result + sectionSequence
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (desc?.hashCode() ?: 0)
        result = 31 * result + (attachedImageURL?.hashCode() ?: 0)
        result = 31 * result + (attachedVideoURL?.hashCode() ?: 0)
        result = 31 * result + (attachedVideoThumbnailURL?.hashCode() ?: 0)
        result = 31 * result + (attachedImageSize?.hashCode() ?: 0)
        result = 31 * result + (localizedTitle?.hashCode() ?: 0)
        result = 31 * result + (localizedDesc?.hashCode() ?: 0)
        result = 31 * result + (sequenceItems?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists every field that equals compares except sequenceItems; the nested values print through their own toString.
     */
    override fun toString(): String {
        return "KmmSurveySection(sectionLayout=$sectionLayout, nextSectionId=$nextSectionId, " +
                "sectionSequence=$sectionSequence, title=$title, desc=$desc, " +
                "attachedImageURL=$attachedImageURL, attachedVideoURL=$attachedVideoURL, " +
                "attachedVideoThumbnailURL=$attachedVideoThumbnailURL, " +
                "attachedImageSize=$attachedImageSize, localizedTitle=$localizedTitle, " +
                "localizedDesc=$localizedDesc)"
    }
}
