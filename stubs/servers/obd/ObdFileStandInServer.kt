// Stand-in for the OBD file server (the CDN under setupFileUrl): serves the files of a folder
// under /files/, honours "Range: bytes=N-" with 206, answers 404 for a missing file (a missing
// diff manifest), and can cut one response short (cutAfter) to test resumed downloads.
// JDK HttpServer on 127.0.0.1 with a free port.
package stubs.obd

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.RandomAccessFile
import java.net.InetSocketAddress
import java.util.Collections

class ObdFileStandInServer(private val root: File) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The URL the files of root are served under (the game information's setupFileUrl). */
    val setupFileUrl: String get() = "http://127.0.0.1:${server.address.port}/files"

    /** Requests received, as "name" or "name bytes=N-". */
    val requestLog: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** The next response for a name starting with this prefix stops after cutAfterBytes bytes. */
    @Volatile var cutPrefix: String? = null
    @Volatile var cutAfterBytes: Long = 0

    /** Each response waits this long before it is sent. */
    @Volatile var delayMillis: Long = 0

    fun start(): ObdFileStandInServer {
        server.executor = java.util.concurrent.Executors.newFixedThreadPool(4)
        server.createContext("/files/") { exchange -> handle(exchange) }
        server.start()
        return this
    }

    private fun handle(exchange: HttpExchange) {
        exchange.use {
            val name = it.requestURI.path.removePrefix("/files/")
            val range = it.requestHeaders.getFirst("Range")
            requestLog.add(if (range == null) name else "$name $range")
            if (delayMillis > 0) Thread.sleep(delayMillis)
            val file = File(root, name)
            if (name.contains("..") || !file.isFile) {
                it.sendResponseHeaders(404, -1)
                return
            }
            val start = range?.removePrefix("bytes=")?.substringBefore("-")?.toLongOrNull() ?: 0L
            val length = file.length() - start
            it.sendResponseHeaders(if (range != null) 206 else 200, length)
            val cut = cutPrefix?.takeIf { prefix -> name.startsWith(prefix) }
            var remaining = if (cut != null) {
                cutPrefix = null
                minOf(cutAfterBytes, length)
            } else length
            RandomAccessFile(file, "r").use { raf ->
                raf.seek(start)
                val buffer = ByteArray(64 * 1024)
                while (remaining > 0) {
                    val read = raf.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
                    if (read < 0) break
                    it.responseBody.write(buffer, 0, read)
                    remaining -= read
                }
            }
            // A cut response ends before its announced length, as a dropped connection does.
        }
    }

    override fun close() = server.stop(0)
}
