/*
 * Holds a manifest of resource files that Gson serializes to JSON. Each file entry is keyed by the
 * base64-encoded file name and sits either in the top-level files map or in a named sub group,
 * alongside per-group version strings and size totals. Entries are stored by setFileEntry or
 * setGroupFileEntry, read back by the getters and written to disk by save. restoreManifest
 * rebuilds the manifest from the files that are actually present on disk. It uses a live manifest
 * only as the list of names to look for, then marks the result as local and saves it.
 */
package com.callalin.platform.ui.obd.manifest

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.callalin.core_ktx.core.extensions.base64DecodeStr
import com.callalin.core_ktx.core.extensions.base64EncodeStr
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.obd.file.NUIObdFile
import java.util.concurrent.ConcurrentHashMap

@ExcludeFromDocs
internal class NUIObdManifestInfo {
    companion object {
        /**
         * This is 32 MiB, or 33,554,432 bytes, and is separate from the serialized chunkSize
         * field, which starts at zero.
         */
        const val CHUNK_SIZE = 32L * 1024L * 1024L
    }

    /**
     * object hash list map
     */
    var files: ConcurrentHashMap<String, FileEntry>? = null

    @SerializedName("sub_groups")
    var subGroups: ConcurrentHashMap<String, ConcurrentHashMap<String, FileEntry>>? = null

    @SerializedName("chunk_size")
    var chunkSize = 0L

    @SerializedName("total_sizes")
    var totalSizes: TotalSizes? = null

    @SerializedName("is_local_created")
    var isLocalCreated = false

    @SerializedName("total_uncompressed_size")
    var totalUncompressedSize = 0L

    @SerializedName("total_compressed_size")
    var totalCompressedSize = 0L

    @SerializedName("manifest_name")
    var manifestName = ""

    /**
     * Maps a group name to its version string; initialize removes only the groups being restored
     * from it.
     */
    @SerializedName("sub_groups_version")
    val subGroupsVersion: MutableMap<String, String> = mutableMapOf()

    var version = "1.0"

    /**
     * Resets state before a restore. All top-level files are cleared, but only the listed groups
     * leave subGroups and subGroupsVersion, so other groups and their versions survive. Both maps
     * are created when null so the restore's set calls have a target.
     */
    private fun initialize(groups: Array<String>) {
        isLocalCreated = false
        manifestName = ""
        subGroupsVersion.keys.removeAll(groups.toSet())
        chunkSize = 0
        totalUncompressedSize = 0
        totalCompressedSize = 0
        version = "1.0"
        totalSizes = null
        files = files ?: ConcurrentHashMap()
        subGroups = subGroups ?: ConcurrentHashMap()
        files?.clear()
        subGroups?.keys?.removeAll(groups.toSet())
    }

    /**
     * adds the manifest name as the default group when it is set
     */
    fun convertSubGroupMapToList(): List<Map<String, String>> {
        // The right-hand map wins on a key clash, so a non-empty manifestName replaces any group
        // literally named default. Example: versions {a=2} with manifestName m give [{group=a,
        // version=2}, {group=default, version=m}].
        val ret = subGroupsVersion + (if (manifestName.isNotEmpty()) mapOf(
            "default" to manifestName
        ) else mapOf())
        return ret.map { mapOf("group" to it.key, "version" to it.value) }
    }

    /**
     * Hashes a file on disk into a FileEntry and passes it to the listener synchronously without
     * storing it. Object hashes are keyed by position, so hashes [ab, cd] give objects {0=ab,
     * 1=cd} and an entry hash equal to the SHA-1 hex of abcd. The file length is added to
     * totalUncompressedSize even when no listener is given.
     */
    fun createFileEntry(filePath: String, listener: ((FileEntry) -> Unit)? = null) {
        val file = NUIObdFile(filePath)
        val pathList = file.getObjectHashList()
            .mapIndexed { i, s -> i.toString() to s }.toMap()
        totalUncompressedSize += file.length()
        listener?.invoke(
            FileEntry(
                pathList,
                mapOf(),
                uncompressedSize = file.length(),
                compressedSize = 0,
                hash = pathList.values.joinToString("").toByteArray(Charsets.UTF_8).sha1HexString()
            )
        )
    }

    /**
     * The entry is removed from the top level and from every sub group, since the same name may
     * appear in several places.
     */
    fun deleteFileEntry(encodingName: String) {
        files?.remove(encodingName)

        subGroups?.forEach { subGroup ->
            subGroup.value.remove(encodingName)
        }
    }

    fun deleteSubGroup(groupName: String) {
        subGroups?.remove(groupName)
    }

    fun deleteSubGroupsVersion(group: String) {
        subGroupsVersion.remove(group)
    }

    fun exists(fileName: String): Boolean {
        // Keys are base64 of the plain name, so the name is encoded before lookup; the top level
        // is checked first, then each group.
        val encodingName = fileName.base64EncodeStr()
        if (files?.containsKey(encodingName) == true) {
            return true
        } else {
            subGroups?.values?.forEach {
                if (it.containsKey(encodingName)) {
                    return true
                }
            }
            return false
        }
    }

    fun getFileEntry(groupName: String, encodingName: String): FileEntry? {
        // An empty group name selects the top-level files map, and setFileEntry follows the same
        // rule.
        return if (groupName.isEmpty()) {
            getFileEntry(encodingName)
        } else {
            getGroupFileEntry(groupName, encodingName)
        }
    }

    fun getFileEntry(encodingName: String): FileEntry? {
        return files?.get(encodingName)
    }

    fun getGroupFileEntry(groupName: String, encodingName: String): FileEntry? {
        return subGroups?.get(groupName)?.get(encodingName)
    }

    /**
     * get sub groups' version
     * @param groupName sub group name
     */
    fun getSubGroupVersion(groupName: String): String? {
        return subGroupsVersion[groupName]
    }

    fun getSubGroupsKeys(): Array<String> {
        return subGroups?.keys?.toTypedArray() ?: arrayOf<String>()
    }

    /**
     * Steps run in a fixed order: initialize, then top-level files, then the requested groups in
     * array order, then save and onComplete. A live entry is kept only if a file with its decoded
     * name exists in the resource directory, and it is re-hashed from disk rather than copied.
     * onProgress receives the total, the count so far, the encoded key, whether the file was
     * found, and the group name, which is empty for the top level.
     */
    fun restoreManifest(
        applicationContext: Context,
        liveManifest: NUIObdManifestInfo,
        groups: Array<String>,
        onProgress: (Int, Int, String, Boolean, String) -> Unit,
        onComplete: (() -> Unit)? = null
    ) {
        var progressCount = 0
        initialize(groups)
        val targetDir = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.RESOURCE)
        // The total counts every live top-level file plus the entries of the requested groups
        // only. Example: 3 files, group a with 2 entries and group b with 4, restoring [a], gives
        // 5.
        var totalRestoreCount = liveManifest.files?.size ?: 0
        totalRestoreCount +=
            liveManifest.subGroups?.filterKeys { groups.contains(it) }?.values?.sumOf { it.size }
                ?: 0
        liveManifest.files?.forEach {
            val encodingPath = it.key
            val encodingName = encodingPath.base64DecodeStr()
            val targetFile = NUIObdFile("$targetDir/$encodingName")
            if (targetFile.exists()) {
                createFileEntry("$targetDir/$encodingName") { newFileEntry ->
                    files?.set(encodingPath, newFileEntry)
                    // The count rises inside the listener, which createFileEntry calls before it
                    // returns, so the progress numbers stay in order.
                    onProgress(totalRestoreCount, ++progressCount, encodingPath, true, "")
                }
            } else {
                onProgress(totalRestoreCount, ++progressCount, encodingPath, false, "")
            }
        }

        groups.forEach { groupName ->
            liveManifest.subGroups?.get(groupName)?.run {
                forEach {
                    val encodingPath = it.key
                    val encodingName = encodingPath.base64DecodeStr()
                    val targetFile = NUIObdFile("$targetDir/$encodingName")
                    if (targetFile.exists()) {
                        createFileEntry("$targetDir/$encodingName") { newFileEntry ->
                            subGroups?.getOrPut(groupName) {
                                ConcurrentHashMap()
                            }?.set(
                                encodingPath,
                                newFileEntry
                            )
                            onProgress(totalRestoreCount, ++progressCount, encodingPath, true, groupName)
                        }
                    } else {
                        onProgress(totalRestoreCount, ++progressCount, encodingPath, false, groupName)
                    }
                }
            }
        }

        // The flag is set before saving so that it is persisted with the rebuilt content.
        isLocalCreated = true
        save(applicationContext)
        onComplete?.invoke()
    }

    /**
     * Writes to the fixed file name localManifest under the manifest system path.
     */
    fun save(applicationContext: Context) {
        save(
            path = NUIObdFile.getSystemPath(
                applicationContext,
                path = NUIObdFile.Companion.Path.MANIFEST
            ),
            fileName = "localManifest"
        )
    }

    // One save at a time: the download threads save after each resource, and two overlapping
    // overwrites left the tail of a longer copy behind a shorter one.
    @Synchronized
    fun save(path: String, fileName: String) {
        // When serialization yields null, nothing is written and the earlier file stays as it was.
        NXPJsonUtil.toJsonString(this)?.let { json ->
            val manifestFileInFS = NUIObdFile(parent = path, child = fileName, isCreate = true)
            manifestFileInFS.overwrite(json.toByteArray(Charsets.UTF_8))
        }
    }

    fun setFileEntry(groupName: String, encodingName: String, fileEntry: FileEntry) {
        if (groupName.isEmpty()) {
            setFileEntry(encodingName, fileEntry)
        } else {
            setGroupFileEntry(groupName, encodingName, fileEntry)
        }
    }

    fun setFileEntry(encodingName: String, fileEntry: FileEntry) {
        // files starts as null, so the map is created on first use.
        files = files ?: ConcurrentHashMap()
        files?.set(encodingName, fileEntry)
    }

    fun setGroupFileEntry(groupName: String, encodingName: String, fileEntry: FileEntry) {
        subGroups = subGroups ?: ConcurrentHashMap()
        // The group's map is created on its first entry.
        val hashListMap = subGroups?.getOrPut(groupName) {
            ConcurrentHashMap()
        }
        hashListMap?.set(encodingName, fileEntry)
    }

    /**
     * set sub groups' version
     * @param groupName sub group name
     * @param version version of the sub group
     */
    fun setSubGroupVersion(groupName: String, version: String) {
        subGroupsVersion[groupName] = version
    }

    /**
     * set sub groups' version
     * @param groups sub group names
     * @param version version of the sub groups
     */
    fun setSubGroupsVersion(groups: Set<String>, version: String) {
        // Every listed group gets the same version, and an empty set changes nothing.
        groups.forEach {
            subGroupsVersion[it] = version
        }
    }
}
