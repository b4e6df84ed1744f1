package model

import kotlinx.serialization.Serializable

/** A presigned PUT URL for one file, with the upload id and object key that complete it. */
@Serializable
data class S3UploadUrl(val url: String, val uploadId: String, val key: String)
