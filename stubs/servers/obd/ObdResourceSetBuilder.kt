// Builds an OBD resource set for the file stand-in from plain files, the way the SDK reads it:
// a manifest (JSON) named manifestName, each file cut into 32 MiB objects stored zlib-compressed
// as "<b64 path>.<index>.<SHA-1>.nxgz" (b64 = URL-safe Base64 without padding, SHA-1 as
// upper-case hex), and, against an earlier set, a diff manifest "<new>-<old>" with delta objects
// "<b64 path>.<index>.<SHA-1>.<release hash>.nxdelta" (COPY/ADD delta of the changed files).
package stubs.obd

import com.google.gson.GsonBuilder
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.Base64
import java.util.zip.Deflater

class ObdResourceSetBuilder(private val outputDir: File) {

    /** A built file entry, as the manifest holds it. */
    data class Entry(
        val objects: Map<String, String>,
        val object_sizes: Map<String, Long>,
        val uncompressed_size: Long,
        val compressed_size: Long,
        val hash: String
    )

    /** A built set: its manifest name and the plain files of each group ("" = root). */
    class ResourceSet(val manifestName: String, val groups: Map<String, Map<String, ByteArray>>)

    private val gson = GsonBuilder().disableHtmlEscaping().create()

    /**
     * Writes the manifest and objects of files (group "" for the root files). With previous,
     * changed files also get delta objects and the diff manifest "<manifestName>-<previous>".
     */
    fun build(
        manifestName: String,
        files: Map<String, Map<String, ByteArray>>,
        previous: ResourceSet? = null
    ): ResourceSet {
        outputDir.mkdirs()
        val root = LinkedHashMap<String, Entry>()
        val subGroups = LinkedHashMap<String, Map<String, Entry>>()
        var uncompressed = 0L
        var compressed = 0L
        files.forEach { (group, groupFiles) ->
            val entries = LinkedHashMap<String, Entry>()
            groupFiles.forEach { (path, data) ->
                val entry = writeObjects(b64(path), data, "nxgz")
                entries[b64(path)] = entry
                uncompressed += entry.uncompressed_size
                compressed += entry.compressed_size
            }
            if (group.isEmpty()) root.putAll(entries) else subGroups[group] = entries
        }
        val manifest = linkedMapOf(
            "files" to root,
            "sub_groups" to subGroups,
            "chunk_size" to CHUNK,
            "total_uncompressed_size" to uncompressed,
            "total_compressed_size" to compressed,
            "manifest_name" to manifestName,
            "version" to "1.0"
        )
        File(outputDir, manifestName).writeText(gson.toJson(manifest))

        if (previous != null) {
            val deltas = LinkedHashMap<String, Entry>()
            files.forEach { (group, groupFiles) ->
                groupFiles.forEach { (path, data) ->
                    val old = previous.groups[group]?.get(path)
                    if (old != null && !old.contentEquals(data)) {
                        deltas[b64(path)] = writeDelta(b64(path), delta(old, data))
                    }
                }
            }
            File(outputDir, "$manifestName-${previous.manifestName}")
                .writeText(gson.toJson(mapOf("files" to deltas, "manifest_name" to "$manifestName-${previous.manifestName}")))
        }
        return ResourceSet(manifestName, files)
    }

    private fun writeObjects(name: String, data: ByteArray, suffix: String, releaseHash: String? = null): Entry {
        val objects = LinkedHashMap<String, String>()
        val sizes = LinkedHashMap<String, Long>()
        var index = 0
        var offset = 0
        while (offset < data.size) {
            val end = minOf(data.size.toLong(), offset + CHUNK).toInt()
            val slice = data.copyOfRange(offset, end)
            val hash = sha1(slice)
            val packed = zlib(slice)
            val objectName = listOfNotNull(name, "$index", hash, releaseHash, suffix).joinToString(".")
            File(outputDir, objectName).writeBytes(packed)
            objects["$index"] = hash
            sizes["$index"] = packed.size.toLong()
            index++
            offset = end
        }
        val fileHash = sha1(objects.values.joinToString("").toByteArray(Charsets.UTF_8))
        return Entry(objects, sizes, data.size.toLong(), sizes.values.sum(), fileHash)
    }

    /** The delta's objects are named with its release hash: the hash of its own object hashes. */
    private fun writeDelta(name: String, delta: ByteArray): Entry {
        val hashes = (0 until ((delta.size + CHUNK - 1) / CHUNK).toInt()).map { i ->
            sha1(delta.copyOfRange((i * CHUNK).toInt(), minOf(delta.size.toLong(), (i + 1) * CHUNK).toInt()))
        }
        val releaseHash = sha1(hashes.joinToString("").toByteArray(Charsets.UTF_8))
        return writeObjects(name, delta, "nxdelta", releaseHash)
    }

    /** COPY of the common head, ADD of the changed middle, COPY of the common tail. */
    private fun delta(old: ByteArray, new: ByteArray): ByteArray {
        var head = 0
        while (head < old.size && head < new.size && old[head] == new[head]) head++
        var tail = 0
        while (tail < old.size - head && tail < new.size - head &&
            old[old.size - 1 - tail] == new[new.size - 1 - tail]
        ) tail++
        val out = ByteArrayOutputStream()
        fun long(value: Long) = repeat(8) { out.write((value ushr (it * 8)).toInt() and 0xff) }
        if (head > 0) { out.write(0x3C); long(0); long(head.toLong()) }
        if (new.size - head - tail > 0) {
            out.write(0x4C); long((new.size - head - tail).toLong()); out.write(new, head, new.size - head - tail)
        }
        if (tail > 0) { out.write(0x3C); long((old.size - tail).toLong()); long(tail.toLong()) }
        return out.toByteArray()
    }

    companion object {
        const val CHUNK = 33_554_432L

        fun b64(path: String): String =
            Base64.getUrlEncoder().withoutPadding().encodeToString(path.toByteArray(Charsets.UTF_8))

        fun sha1(data: ByteArray): String =
            MessageDigest.getInstance("SHA-1").digest(data).joinToString("") { "%02X".format(it) }

        private fun zlib(data: ByteArray): ByteArray {
            val deflater = Deflater(Deflater.BEST_SPEED)
            deflater.setInput(data)
            deflater.finish()
            val out = ByteArrayOutputStream()
            val buffer = ByteArray(64 * 1024)
            while (!deflater.finished()) out.write(buffer, 0, deflater.deflate(buffer))
            deflater.end()
            return out.toByteArray()
        }
    }
}
