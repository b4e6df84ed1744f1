/*
 * Serializable record of an upload's id, key and URL list, which can also be built from an untyped
 * map.
 */
package app.support

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.utils.UploadInfo")
internal data class UploadInfo(
    val uploadId: String,
    val key: String,
    val urls: List<String>,
) {
    /**
     * Missing or wrongly typed entries become an empty string or an empty list, and non-string URL
     * entries are dropped.
     */
    constructor(map: Map<*, *>): this(map["uploadId"] as? String ?: "", map["key"] as? String ?: "", (map["urls"] as? List<*>)?.filterIsInstance<String>() ?: emptyList())
}
