package com.callalin.platform.ui.obd

/**
 * Represents the set of possible error codes returned by the OBD API.
 *
 * Each error code maps to a specific outcome or failure when calling various OBD operations
 * such as initialization, version check, download, or validation. These codes are returned via
 * completion callbacks and can be used to determine what went wrong in an OBD process.
 *
 * @property code The integer representation of the error code.
 */
public enum class NUIObdErrorCode(public val code: Int) {
    /** The operation completed successfully. No error occurred. */
    Success(0),

    /**
     * The OBD module has not been initialized. This typically occurs when another
     * OBD function is called before `init` is successfully completed.
     */
    Uninitialized(500001),

    /** Failed to fetch the live manifest from the server. */
    LiveManifestFailed(500002),

    /** The build version information is missing. */
    MissingCFBuildVersion(500003),

    /** The current build version doesn't match the required version to update manifest. */
    BuildUpdateNeeded(500004),

    /** The OBD API is already running. This error occurs when attempting to call multiple functions concurrently. */
    ApiAlreadyRunning(500005),

    /** The manifest download failed. */
    DownloadManifestFailed(500006),

    /** There isn't enough storage space available to download and install the resources. */
    NotEnoughStorage(500007),

    /** Download failed. */
    DownloadFailed(500008),

    /** Download failed due to a timeout. */
    DownloadTimeout(500009),

    /** Installation failed during the asset decompressing phase. */
    DownloadDecompressedFailed(500010),

    /** Failed to check the difference between built-in assets and new version when patching the resources. */
    DownloadDiffFailed(500011),

    /** Failed to access network. */
    DownloadNetworkError(500012),

    /** Failed to access the server to download the resource manifest. */
    DownloadServerError(500013),

    /** Resource integrity check failed. Files may be corrupted. */
    ValidateResourceFailed(500014),

    /** Failed to migrate resources on the client. */
    MigrationFailure(500015),

    /** A server error occurred. */
    NetworkFailed(500016),


    /** `checkBuildVersion` was not called before calling this method. */
    CheckBuildVersionNotCalled(500017),

    /** `checkResource` was not called before calling this method. */
    CheckResourceNotCalled(500018),

    /** Failed to get a file URL. */
    FileUrlFailed(500019),

    /** Unknown error. */
    Unknown(500999),

    /** User is not authorized. */
    UnAuthorizedUser(500204),

    /** The manifest file was not found. */
    DownloadNotFound(500404);
}
