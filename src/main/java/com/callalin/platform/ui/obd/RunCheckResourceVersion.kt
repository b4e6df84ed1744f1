/*
 * Compares server resource versions against the local manifest for the requested subgroups and
 * reports Latest, UpdateNeeded or ERROR through onResult. It fetches the game information and then
 * the live manifest, and checks the top-level files before each requested subgroup. When versions
 * differ but the files match, the local manifest takes the new version and is saved. Each path
 * calls report once, which logs the outcome and then calls onResult with the numeric status.
 */
package com.callalin.platform.ui.obd

import android.content.Context

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.obd.response.NXPGetGameInformationResponse
import com.callalin.core_ktx.core.networking.rpcs.obd.response.toJsonObject
import com.callalin.platform.ui.obd.log.NUIObdPlexLog
import com.callalin.platform.ui.obd.manifest.NUIObdManifestInfo

internal suspend fun runCheckResourceVersion(
    subGroupKeys: Array<out String>,
    applicationContext: Context,
    onResult: (Int, Int, String) -> Unit
) {
    // Assigned only in the success branch; report reads it only for the success code, which is
    // reported only after this assignment.
    lateinit var gameInformation: NXPGetGameInformationResponse
    ToyLog.dd("[CheckResourceVersion] Group information : $subGroupKeys")

    val report: (status: NUIObd.ResourceStatus, errorCode: Int, errorText: String) -> Unit =
        { status, errorCode, errorText ->
            NUIObd.functionResultPlexLog(NUIObdPlexLog.PlexLogFunction.CheckResourceVersion) { json ->
                if (errorCode == NUIObdErrorCode.Success.code) {
                    json.put("resource_status", status.toString())
                    json.put("local_resource_version", NUIObd.localManifest.convertSubGroupMapToList())
                    json.put("game_info", gameInformation.toJsonObject())
                } else {
                    json.put("error", NUIObdPlexLog.Error(errorCode, errorText).toJsonObject())
                }
            }
            onResult(status.status, errorCode, errorText)
        }

    ToyLog.dd("[CheckResourceVersion] Request ${NUIObd.applicationId} game information.")
    // On success the manifest result is replaced by NUIObd.liveManifest, and the !! throws if it
    // is null; a failure is wrapped again so that both branches yield Result<NUIObdManifestInfo>.
    NUIObd.getGameInformation(
        applicationContext,
        NUIObd.applicationId,
        NUIObd.environment,
        NUIObd.webToken
    ).fold(
        onSuccess = {
            gameInformation = it
            // Also fetches the diff manifests of these groups, so checkResource can queue deltas.
            NUIObd.getManifestInformation(applicationContext, gameInformation, arrayOf(*subGroupKeys))
                .map { NUIObd.liveManifest!! }
        },
        onFailure = { Result.failure<NUIObdManifestInfo>(it) }
    ).onSuccess { nuiObdManifestInfo ->
        if (gameInformation.manifestName != NUIObd.localManifest.manifestName) {
            // Because onSuccess is inline, this return exits the whole function, so the local
            // manifest keeps its old name and the next check compares again.
            if (NUIObd.isResourceUpdateNeeded(nuiObdManifestInfo.files, NUIObd.localManifest.files)) {
                report(
                    NUIObd.ResourceStatus.UpdateNeeded,
                    NUIObdErrorCode.Success.code,
                    ""
                )
                return
            }

            // The files match despite the new name, so only the name advances.
            NUIObd.localManifest.manifestName = gameInformation.manifestName
            NUIObd.localManifest.save(applicationContext)
        }

        // Keys absent from the live manifest are skipped; for example, asking for a and b when
        // only a exists checks a alone.
        subGroupKeys.forEach { subGroupKey ->
            if (nuiObdManifestInfo.getSubGroupsKeys().contains(subGroupKey)) {
                val localSubGroupVersion = NUIObd.localManifest.getSubGroupVersion(subGroupKey)
                    ?: run {
                        report(
                            NUIObd.ResourceStatus.UpdateNeeded,
                            NUIObdErrorCode.Success.code,
                            ""
                        )
                        return
                    }

                // A subgroup already recorded at the current manifest name skips the file
                // comparison.
                if (gameInformation.manifestName != localSubGroupVersion) {
                    if (NUIObd.isResourceUpdateNeeded(
                            nuiObdManifestInfo.subGroups?.get(subGroupKey),
                            NUIObd.localManifest.subGroups?.get(subGroupKey)
                        )
                    ) {
                        report(
                            NUIObd.ResourceStatus.UpdateNeeded,
                            NUIObdErrorCode.Success.code,
                            ""
                        )
                        return
                    } else {
                        NUIObd.localManifest.setSubGroupVersion(
                            subGroupKey,
                            gameInformation.manifestName
                        )
                        NUIObd.localManifest.save(applicationContext)
                    }
                }
            }
        }
        report(NUIObd.ResourceStatus.Latest, NUIObdErrorCode.Success.code, "")
    }.onFailure {
        // The cast expects every failure to be an NXPError; a null errorText is reported as an
        // empty string.
        it as NXPError
        report(NUIObd.ResourceStatus.ERROR, it.errorCode, it.errorText ?: "")
    }
}
