// Stand-in for the patch versioning server, the patch file CDN and the patch report API, written
// from what the patcher (com.callalin.pub.bar) sends and reads. Published patches are kept as
// files in a folder: files/<version>/<group>/<path>, plus <path>.xd3 where a file changed since
// the previous version (a VCDIFF diff made with vcdiff-core). Reports are kept in memory.
// JDK HttpServer on 127.0.0.1 with a free port; the host points the patcher at baseUrl through
// the meta-data com.callalin.pub.bar.PATCH_SERVER_URL.
package stubs.patch

import com.davidehrmann.vcdiff.VCDiffEncoderBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.MessageDigest
import java.util.Collections

class PatchStandInServer(val appId: String) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val folder: File = Files.createTempDirectory("patch-stand-in").toFile()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    var latestBuildNumber = 1
    var minBuildNumber = 1
    /** The data of the SDK config answer. */
    var sdkConfig = JSONObject()
    /** When set, the version check answers with this HTTP status and server code. */
    var versionCheckFailure: Pair<Int, Int>? = null
    /** Markets the version check accepts; others get 400 / 90103. */
    val markets = mutableSetOf("google", "one", "galaxy")

    /** Paths ("group/path") served with one byte changed. */
    val corrupted: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())
    /** One transfer of this path breaks off after the bytes, running the action first. */
    @Volatile var breakOnce: Triple<String, Int, () -> Unit>? = null

    /** Requests received, as "METHOD path" and the Range asked for. */
    val requestLog: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /** Bodies of version checks and reports. */
    val versionChecks: MutableList<JSONObject> = Collections.synchronizedList(mutableListOf())
    val reports: MutableList<JSONObject> = Collections.synchronizedList(mutableListOf())

    private class Entry(val size: Long, val hash: String, val diffFrom: String?, val diffSize: Long)
    private class Patch(val version: Int, val eveVersion: Int, val groups: Map<String, Map<String, Entry>>)
    private val patches = sortedMapOf<Int, Patch>()

    init {
        server.createContext("/") { exchange ->
            try {
                val range = exchange.requestHeaders.getFirst("Range")?.let { " $it" } ?: ""
                requestLog.add("${exchange.requestMethod} ${exchange.requestURI.path}$range")
                handle(exchange)
            } catch (e: BrokenTransfer) {
                throw e
            } catch (e: Exception) {
                json(exchange, 500, JSONObject().put("code", 90001).put("message", "internal error: ${e.message}"))
            }
        }
    }

    fun start(): PatchStandInServer = apply { server.start() }

    override fun close() {
        server.stop(0)
        folder.deleteRecursively()
    }

    fun reportsOf(event: String): List<JSONObject> = synchronized(reports) { reports.filter { it.optString("event") == event } }

    /**
     * Publishes a patch: group -> path -> content. A file that differs from the same file of the
     * previous version also gets a diff from that copy.
     */
    fun publish(version: Int, groups: Map<String, Map<String, ByteArray>>, eveVersion: Int = version) {
        val previous = patches.values.lastOrNull()
        val entries = groups.mapValues { (group, files) ->
            files.mapValues { (path, bytes) ->
                val target = file(version, group, path)
                target.parentFile.mkdirs()
                target.writeBytes(bytes)
                val old = previous?.let { file(it.version, group, path) }?.takeIf { it.isFile }?.readBytes()
                var diffFrom: String? = null
                var diffSize = 0L
                if (old != null && !old.contentEquals(bytes)) {
                    val out = ByteArrayOutputStream()
                    VCDiffEncoderBuilder.builder().withDictionary(old).buildSimple().encode(bytes, out)
                    File(target.path + ".xd3").writeBytes(out.toByteArray())
                    diffFrom = md5(old)
                    diffSize = out.size().toLong()
                }
                Entry(bytes.size.toLong(), md5(bytes), diffFrom, diffSize)
            }
        }
        patches[version] = Patch(version, eveVersion, entries)
    }

    private fun file(version: Int, group: String, path: String) = File(folder, "files/$version/$group/$path")

    private fun patchJson(p: Patch) = JSONObject()
        .put("patch_version", p.version)
        .put("eve_patch_version", p.eveVersion)
        .put("base_url", "$baseUrl/files/${p.version}")
        .put("data_url", "$baseUrl/data/${p.version}")
        .put("eve_data_url", "$baseUrl/data/${p.version}/eve")

    private fun filesJson(files: Map<String, Entry>) = JSONObject().apply {
        files.forEach { (path, e) ->
            val info = JSONObject().put("size", e.size).put("hash", e.hash)
            if (e.diffFrom != null) info.put("diff", JSONObject().put("from_hash", e.diffFrom).put("size", e.diffSize))
            put(path, info)
        }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val current = patches.values.lastOrNull()
        when {
            path == "/sdk/$appId/config" -> ok(exchange, sdkConfig)
            path == "/patch/version" && exchange.requestMethod == "POST" -> {
                val request = JSONObject(body)
                versionChecks.add(request)
                val failure = versionCheckFailure
                when {
                    failure != null -> error(exchange, failure.first, failure.second, "version check failed")
                    request.optString("app_id") != appId -> error(exchange, 400, 90104, "unregistered app")
                    request.optString("market") !in markets -> error(exchange, 400, 90103, "unsupported market")
                    else -> ok(exchange, JSONObject().put("latest_build_number", latestBuildNumber).put("min_build_number", minBuildNumber)
                        .put("api_info", "version_check").apply { if (current != null) put("patch", patchJson(current)) })
                }
            }
            path == "/static/$appId/version" -> ok(exchange, JSONObject().put("latest_build_number", latestBuildNumber)
                .put("min_build_number", minBuildNumber).put("patches", JSONObject().apply { patches.values.forEach { put(it.version.toString(), patchJson(it)) } }))
            path == "/static/$appId/group" -> ok(exchange, JSONObject().put("patch_version", current?.version ?: 0))
            path.startsWith("/data/") -> {
                val parts = path.removePrefix("/data/").split("/")
                val patch = patches[parts[0].toIntOrNull()] ?: return error(exchange, 404, 90107, "unregistered patch version")
                if (parts.getOrNull(1) == "eve") {
                    ok(exchange, JSONObject().put("patch_version", patch.eveVersion).put("files", filesJson(patch.groups["nxpatch_eve"].orEmpty())))
                } else {
                    ok(exchange, JSONObject().put("groups", JSONObject().apply {
                        patch.groups.filterKeys { it != "nxpatch_eve" }.forEach { (group, files) -> put(group, filesJson(files)) }
                    }))
                }
            }
            path.startsWith("/files/") -> serveFile(exchange, path.removePrefix("/files/"))
            path == "/report" && exchange.requestMethod == "POST" -> {
                reports.add(JSONObject(body))
                ok(exchange, JSONObject())
            }
            else -> error(exchange, 404, 90002, "no such API: $path")
        }
    }

    private class BrokenTransfer : RuntimeException("transfer broken off")

    /** Serves a file with HTTP Range support. */
    private fun serveFile(exchange: HttpExchange, relative: String) {
        val file = File(folder, "files/$relative")
        if (!file.isFile) return error(exchange, 404, 90106, "unregistered patch resource")
        var bytes = file.readBytes()
        val key = relative.substringAfter('/')
        if (key in corrupted) bytes = bytes.copyOf().also { it[0] = (it[0] + 1).toByte() }
        val from = Regex("bytes=(\\d+)-").find(exchange.requestHeaders.getFirst("Range") ?: "")?.groupValues?.get(1)?.toInt() ?: 0
        val part = bytes.copyOfRange(minOf(from, bytes.size), bytes.size)
        val broken = breakOnce?.takeIf { it.first == key }
        if (broken != null) {
            breakOnce = null
            exchange.sendResponseHeaders(if (from > 0) 206 else 200, 0)
            exchange.responseBody.write(part, 0, minOf(broken.second, part.size))
            exchange.responseBody.flush()
            broken.third()
            throw BrokenTransfer()
        }
        if (from > 0) exchange.responseHeaders.add("Content-Range", "bytes $from-${bytes.size - 1}/${bytes.size}")
        exchange.sendResponseHeaders(if (from > 0) 206 else 200, part.size.toLong())
        exchange.responseBody.use { it.write(part) }
    }

    private fun ok(exchange: HttpExchange, data: JSONObject) = json(exchange, 200, JSONObject().put("code", 0).put("message", "").put("data", data))

    private fun error(exchange: HttpExchange, status: Int, code: Int, message: String) =
        json(exchange, status, JSONObject().put("code", code).put("message", message))

    private fun json(exchange: HttpExchange, status: Int, json: JSONObject) {
        val bytes = json.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        fun md5(bytes: ByteArray): String = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
    }
}
