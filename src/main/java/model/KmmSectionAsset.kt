/*
 * Holds a survey section's description, localized text, image and video links and image size as a
 * serializable value. Every property defaults to null, so absent keys decode as null. Equality,
 * hashing and printing ignore indexInDataObjects, so that mutable position can change without
 * altering comparison.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
class KmmSectionAsset (
    val section: KmmSurveySection? = null,
    val desc: String? = null,
    val localizedDesc: LocalizedStrings? = null,
    val attachedImageURL: String? = null,
    val attachedVideoURL: String? = null,
    val attachedVideoThumbnailURL: String? = null,
    val attachedImageSize: List<Int>? = null,
    var indexInDataObjects: Int? = null,
) : CalendarEvent() {
    /**
     * Inherited CalendarEvent state is not compared, so two assets that differ only in
     * indexInDataObjects are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KmmSectionAsset) return false

        if (section != other.section) return false
        if (desc != other.desc) return false
        if (localizedDesc != other.localizedDesc) return false
        if (attachedImageURL != other.attachedImageURL) return false
        if (attachedVideoURL != other.attachedVideoURL) return false
        if (attachedVideoThumbnailURL != other.attachedVideoThumbnailURL) return false
        // List equality is element by element in order, so [640, 480] differs from [480, 640].
        if (attachedImageSize != other.attachedImageSize) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same seven fields as equals, in the same order; a null field adds 0, so an
        // all-null asset hashes to 0.
        var result = section?.hashCode() ?: 0
        result = 31 * result + (desc?.hashCode() ?: 0)
        result = 31 * result + (localizedDesc?.hashCode() ?: 0)
        result = 31 * result + (attachedImageURL?.hashCode() ?: 0)
        result = 31 * result + (attachedVideoURL?.hashCode() ?: 0)
        result = 31 * result + (attachedVideoThumbnailURL?.hashCode() ?: 0)
        result = 31 * result + (attachedImageSize?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "KmmSectionAsset(section=$section, desc=$desc, localizedDesc=$localizedDesc, attachedImageURL=$attachedImageURL, attachedVideoURL=$attachedVideoURL, attachedVideoThumbnailURL=$attachedVideoThumbnailURL, attachedImageSize=$attachedImageSize)"
    }


}
