/*
 * Checks each file listed in the live manifest against local storage and the stored local
 * manifest, reports progress per file, and delivers one result code and message through onResult.
 * It first needs game information, then fetches the live manifest, and walks the files through the
 * local manifest's restoreManifest callbacks. Requested groups whose files all pass get the
 * current manifest name stamped into the local manifest, which is then saved. Every exit path goes
 * through the same completion wrapper, so each call produces exactly one result log and one
 * onResult call.
 */
package com.callalin.platform.ui.obd

import android.content.Context
import com.callalin.core_ktx.core.extensions.base64DecodeStr
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.OBD
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.toUIError
import com.callalin.platform.ui.obd.file.NUIObdFile
import com.callalin.platform.ui.obd.log.NUIObdPlexLog
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * Validates the integrity of local resources against the latest manifest.
 */
internal suspend fun validateResource(
    onResult: (Int, String) -> Unit,
    applicationContext: Context,
    groups: Array<String>,
    onProgress: (Int, Int) -> Unit
) {
    // Wraps onResult so the result is logged first; the error object is attached to the log only
    // for non-success codes.
    val completion = { code: Int, message: String ->
        NUIObd.functionResultPlexLog(NUIObdPlexLog.PlexLogFunction.ValidateResource) { json ->
            if (code != NUIObdErrorCode.Success.code) {
                json.put("error", NUIObdPlexLog.Error(code, message).toJsonObject())
            }
        }
        onResult(code, message)
    }

    val gameInformation = NUIObd.gameInformation
    // Without game information there is no setup URL or manifest name to fetch, so the call ends
    // early with Uninitialized.
    if (gameInformation == null) {
        ToyLog.e(OBD.OBD, "Game information has not been initialized.")
        completion(
            NUIObdErrorCode.Uninitialized.code,
            NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_common_api_integration_error)
        )
        return
    }

    NUIObd.getLocalManifest(applicationContext)
    val manifestResult = NUIObd.getManifest(
        applicationContext,
        gameInformation.setupFileUrl,
        gameInformation.manifestName
    )
    manifestResult.onSuccess { liveManifest ->
        val downloadDir = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.RESOURCE)
        var resultCode = NUIObdErrorCode.Success.code
        var resultMessage = ""
        // Only requested groups present in the live manifest are tracked, and "default" is always
        // added. For example, groups ["a","b"] with live subgroups {"a"} give {a: Latest, default:
        // Latest}.
        val effectiveGroups: MutableMap<String, NUIObd.ResourceStatus> = groups
            .associateWith { NUIObd.ResourceStatus.Latest }
            .filterKeys { it in liveManifest.getSubGroupsKeys() }
            .toMutableMap()
        effectiveGroups["default"] = NUIObd.ResourceStatus.Latest

        ToyLog.dd("Validate group set : $groups")

        NUIObd.localManifest.restoreManifest(
            applicationContext,
            liveManifest,
            groups,
            { total, current, path, exists, group ->
                val status = when {
                    // A missing file only marks its group as needing an update; nothing is
                    // deleted.
                    !exists -> {
                        ToyLog.dd("Resource does not exist locally : ${path.base64DecodeStr()}($path)")
                        resultCode = NUIObdErrorCode.ValidateResourceFailed.code
                        resultMessage = NUILocaleManager.localizedContext(applicationContext)
                            .getString(R.string.npres_integrity_check_corrupted_file_detected)
                        NUIObd.ResourceStatus.UpdateNeeded
                    }
                    // When a file's object list differs between the live and local manifests, both
                    // the file and its local entry are removed, so a later download refetches it.
                    liveManifest.getFileEntry(group, path)?.objects != NUIObd.localManifest.getFileEntry(group, path)?.objects -> {
                        ToyLog.dd("Validation status is corrupted : ${path.base64DecodeStr()}($path)")
                        NUIObdFile(downloadDir, path.base64DecodeStr()).deleteSafely()
                        NUIObd.localManifest.deleteFileEntry(path)
                        resultCode = NUIObdErrorCode.ValidateResourceFailed.code
                        resultMessage = NUILocaleManager.localizedContext(applicationContext)
                            .getString(R.string.npres_integrity_check_corrupted_file_detected)
                        NUIObd.ResourceStatus.UpdateNeeded
                    }
                    else -> NUIObd.ResourceStatus.Latest
                }

                if (status != NUIObd.ResourceStatus.Latest) {
                    // Files with an empty group name count toward "default". Any one failing file
                    // downgrades its whole group, and only the last failure's code and message are
                    // kept.
                    effectiveGroups[group.ifEmpty { "default" }] = status
                }
                onProgress(current, total)
            },
            {
                // Runs after every file has been reported. Only groups with no failing file are
                // marked as matching the current manifest; "default" updates the top-level
                // manifest name, and other groups update their subgroup version.
                effectiveGroups
                    .filterValues { it == NUIObd.ResourceStatus.Latest }
                    .keys
                    .forEach { groupName ->
                        if (groupName == "default") {
                            NUIObd.localManifest.apply {
                                manifestName = gameInformation.manifestName
                            }
                        } else {
                            NUIObd.localManifest.setSubGroupVersion(
                                groupName, gameInformation.manifestName
                            )
                        }
                    }

                // Saving before completion ensures the stamped versions and deleted entries are
                // persisted before the caller sees the result.
                NUIObd.localManifest.save(applicationContext)
                completion(resultCode, resultMessage)
            }
        )
    }
    // The failure is cast to NXPError and converted, so its code and message reach the caller.
    manifestResult.onFailure {
        (it as NXPError).toUIError().let { completion(it.code, it.message) }
    }
}
