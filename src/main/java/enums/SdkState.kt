package enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

enum class ConnectionState { UNDEFINED, CONNECTED, DISCONNECTED }

enum class Environment { PROD, DEBUG }

enum class PlatformType { MTK, NEXON }

enum class ResultCode { UNDEFINED }

@Serializable
enum class KmmMobileUXTaskStatus {
    @SerialName("available") AVAILABLE,
    @SerialName("completed") COMPLETED,
}
