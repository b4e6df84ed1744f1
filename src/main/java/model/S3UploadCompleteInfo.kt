/*
 * Carries the upload id, object key and ETag reported when an S3 upload finishes. Instances are
 * compared, hashed and printed by all three fields.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * eTag uses the serialized key "ETag". No property has a default, so decoding fails if any key is
 * missing.
 */
@Serializable
class S3UploadCompleteInfo (
    val uploadId: String,
    val key: String,
    @SerialName("ETag")
    val eTag: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is S3UploadCompleteInfo) return false

        if (uploadId != other.uploadId) return false
        if (key != other.key) return false
        if (eTag != other.eTag) return false

        return true
    }

    override fun hashCode(): Int {
        var result = uploadId.hashCode()
        result = 31 * result + key.hashCode()
        result = 31 * result + eTag.hashCode()
        return result
    }

    override fun toString(): String {
        return "S3UploadCompleteInfo(uploadId=$uploadId, key=$key, eTag=$eTag)"
    }


}
