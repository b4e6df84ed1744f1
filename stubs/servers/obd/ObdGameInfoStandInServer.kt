// Stand-in for the OBD game-info server: GET /obd/game-information?applicationId=&environment=
// answers the game information of a registered application (its setupFileUrl points at the
// file stand-in), 401 with errorCode 500204 when a token is required and not sent, 404 for an
// unknown application, and a set HTTP status while failWithStatus is set. JDK HttpServer on
// 127.0.0.1 with a free port; the SDK setting "server.Obd" is pointed at baseUrl.
package stubs.obd

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class ObdGameInfoStandInServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val games = ConcurrentHashMap<String, JsonObject>()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** Requests received, as "path?query". */
    val requestLog: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** When set, every request is answered with this HTTP status. */
    @Volatile var failWithStatus: Int? = null

    /** When set, requests must carry "Authorization: Bearer <token>". */
    @Volatile var requiredToken: String? = null

    /** Registers (or replaces) the game information of an application. */
    fun putGame(
        applicationId: String,
        setupFileUrl: String,
        manifestName: String,
        mandatoryBuildVersion: String = "0",
        optionalBuildVersion: String = "0",
        executionInfo: String = "",
        buildUpdateUrl: String = "",
        version: String = manifestName
    ) {
        games[applicationId] = JsonObject().apply {
            addProperty("setupFileUrl", setupFileUrl)
            addProperty("manifestName", manifestName)
            addProperty("freeSpaceRatio", 1.0)
            addProperty("buildUpdateUrl", buildUpdateUrl)
            addProperty("mandatoryBuildVersion", mandatoryBuildVersion)
            addProperty("optionalBuildVersion", optionalBuildVersion)
            addProperty("executionInfo", executionInfo)
            addProperty("version", version)
        }
    }

    fun start(): ObdGameInfoStandInServer {
        server.createContext("/obd/game-information") { exchange -> handle(exchange) }
        server.start()
        return this
    }

    private fun handle(exchange: HttpExchange) {
        exchange.use {
            requestLog.add("${it.requestURI.path}?${it.requestURI.rawQuery}")
            val query = it.requestURI.rawQuery.orEmpty().split("&").filter { p -> "=" in p }
                .associate { p -> p.substringBefore("=") to URLDecoder.decode(p.substringAfter("="), "UTF-8") }
            val token = requiredToken
            val game = games[query["applicationId"]]
            when {
                failWithStatus != null -> send(it, failWithStatus!!, error(500999, "Server error"))
                token != null && it.requestHeaders.getFirst("Authorization") != "Bearer $token" ->
                    send(it, 401, error(500204, "Unauthorized"))
                game == null -> send(it, 404, error(0, "Unknown application"))
                else -> send(it, 200, game.toString())
            }
        }
    }

    private fun error(code: Int, text: String) =
        JsonObject().apply { addProperty("errorCode", code); addProperty("errorText", text) }.toString()

    private fun send(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    override fun close() = server.stop(0)
}
