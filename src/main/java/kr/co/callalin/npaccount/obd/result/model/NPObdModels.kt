package kr.co.callalin.npaccount.obd.result.model

/** Mirrors the build version status of the OBD check (-1, 0, 1, 2). */
enum class NPObdBuildVersionStatus(val status: Int) {
    Error(-1),
    Latest(0),
    UpdateNeeded(1),
    UpdateAvailable(2);

    companion object {
        fun valueOrDefault(status: Int): NPObdBuildVersionStatus =
            values().firstOrNull { it.status == status } ?: Error
    }
}

/** Mirrors the resource status of the OBD checks (-1, 0, 1). */
enum class NPObdResourceStatus(val status: Int) {
    Error(-1),
    Latest(0),
    UpdateNeeded(1);

    companion object {
        fun valueOrDefault(status: Int): NPObdResourceStatus =
            values().firstOrNull { it.status == status } ?: Error
    }
}

data class NPObdCheckResourceProgress(val verified: Int, val total: Int)

data class NPObdValidateResourceProgress(val verified: Int, val total: Int)

/** Download totals and progress; read from the JSON of the download information. */
data class NPObdDownloadInformation(
    val downloadedBytes: Long = 0L,
    val totalDownloadBytes: Long = 0L,
    val downloadedFileCount: Int = 0,
    val totalDownloadFileCount: Int = 0
)

data class NPObdDownloadResourceProgress(val downloadInformation: NPObdDownloadInformation)

data class NPObdDownloadResourceDownloaded(val fileName: String, val filePath: String)
