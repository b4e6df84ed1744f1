/*
 * Holds a serializable image upload record with an optional question id and media type, declared
 * as a subclass of CalendarEvent.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmUserImageUpload")
class KmmUserImageUpload(
    private val questionId: String? = null,
    private val mediaType: String? = null,
) : CalendarEvent() {
    /**
     * Only questionId and mediaType are compared and hashed, so any state inherited from
     * CalendarEvent plays no part in equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KmmUserImageUpload) return false
        if (questionId != other.questionId) return false
        if (mediaType != other.mediaType) return false
        return true
    }

    override fun hashCode(): Int {
        var result = questionId?.hashCode() ?: 0
        result = 31 * result + (mediaType?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "KmmUserImageUpload(questionId=$questionId, mediaType=$mediaType)"
    }
}
