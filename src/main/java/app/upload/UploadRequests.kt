package app.upload

import kotlinx.serialization.Serializable
import model.S3UploadCompleteInfo

/** One buffered always-on item and the time it was enqueued (epoch ms). */
data class AlwaysOnData(val data: Any, val timestamp: Long)

@Serializable
data class S3UploadRequest(val amdsId: String, val fileNames: List<String>)

@Serializable
data class CompleteRequest(val amdsId: String, val parts: List<S3UploadCompleteInfo>)
