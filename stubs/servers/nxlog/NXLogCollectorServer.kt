// Stand-in for the NXLog log collector that the data SDK posts to (POST /nxlog, one JSON log a
// request: the header fields, "type", and the body under the type's name). It stores every log
// it takes and refuses, with 400, a log that is not of that form and, with 413, one larger than
// maxBodyBytes. JDK HttpServer on 127.0.0.1 with a free port; tests set the SDK setting
// analyticsRegionHost to baseUrl.
package stubs.nxlog

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Collections

class NXLogCollectorServer(private val maxBodyBytes: Int = 64 * 1024, port: Int = 0) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** Logs taken, in arrival order. */
    val logs: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())

    /** Status codes of the logs refused. */
    val refused: MutableList<Int> = Collections.synchronizedList(mutableListOf())

    init {
        server.createContext("/nxlog") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
    }

    private fun handle(exchange: HttpExchange) {
        if (exchange.requestMethod != "POST") return send(exchange, 405, "POST only")
        val bytes = exchange.requestBody.readBytes()
        if (bytes.size > maxBodyBytes) return refuse(exchange, 413, "log larger than $maxBodyBytes bytes")
        val log = runCatching { JsonParser.parseString(String(bytes)).asJsonObject }.getOrNull()
            ?: return refuse(exchange, 400, "not a JSON object")
        val type = log.get("type")?.takeIf { it.isJsonPrimitive }?.asString
        if (type.isNullOrEmpty() || log.get(type)?.isJsonObject != true) {
            return refuse(exchange, 400, "no type or no body under the type")
        }
        logs.add(log)
        send(exchange, 200, """{"result":"ok"}""")
    }

    private fun refuse(exchange: HttpExchange, status: Int, message: String) {
        refused.add(status)
        send(exchange, status, """{"error":"$message"}""")
    }

    private fun send(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** The logs taken of this type. */
    fun logsOfType(type: String): List<JsonObject> = synchronized(logs) { logs.filter { it.get("type")?.asString == type } }

    fun start(): NXLogCollectorServer = apply { server.start() }

    override fun close() = server.stop(0)
}
