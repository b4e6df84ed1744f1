// Stand-in for the platform's REST services (coupon API, SDK-API auth tokens and cloud saves,
// community, badge counts, G-Table, cart, purchase stamps, and the toy server's /sdk/ calls in ToyAuthStandIn). Written from what the SDK's request classes send and
// what its response classes read; it keeps what it is sent in memory. JDK HttpServer on
// 127.0.0.1 with a free port; one base URL serves every server type.
package stubs.rest

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class RestStandInServer : AutoCloseable {
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** Requests received, as "METHOD path". */
    val requestLog: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    private class Coupon(val item: String, var usedByOrder: String? = null)
    private class AuthToken(val guid: String, var expired: Boolean = false)
    private class Save(val fileKey: String, var data: String, val createdAt: String, var modifiedAt: String)
    private class Thread(val threadId: Long, val title: String, val boardId: Long, val nickname: String,
                         val pictureCount: Int, val hidden: Boolean, val startDate: Long)
    private class Board(val communityId: Long, val title: String, val notice: Boolean)
    private class Banner(val place: Int, val title: String, val linkType: String, val linkValue: String, val labelColor: String?)
    private class Community(val communityId: Long, val countryCode: String, val homeType: String) {
        val banners: MutableList<Banner> = java.util.Collections.synchronizedList(mutableListOf())
        var maintenance: Map<String, String>? = null
    }
    private class Cart(val shopId: String, val items: MutableList<Any> = mutableListOf())
    private class Stamp(
        val stampId: String,
        val userId: String,
        val productId: String,
        var status: String,
        var purchaseData: String = "",
        val market: String = "",
        val quantity: Int = 1,
    ) {
        var stampToken = ""
        var finishedByGame = false
    }

    /** A product of the game's catalogue at one market, as the stamp server lists it. */
    class Product(
        val market: String,
        @SerializedName("product_id") val productId: String,
        @SerializedName("product_type") val productType: String,
        val title: String,
        val price: String,
        @SerializedName("price_amount_micros") val priceAmountMicros: Long,
        @SerializedName("price_currency_code") val priceCurrencyCode: String,
        @SerializedName("subscription_period") val subscriptionPeriod: String = "",
        @SerializedName("free_trial_period") val freeTrialPeriod: String = "",
        val purchasable: Boolean = true,
    )

    private val coupons = ConcurrentHashMap<String, Coupon>()
    private val authTokens = ConcurrentHashMap<String, AuthToken>()
    private val saves = ConcurrentHashMap<String, ConcurrentHashMap<String, Save>>()
    private val communities = ConcurrentHashMap<String, Long>()
    private val communityHomes = ConcurrentHashMap<Long, Community>()
    private val boards = ConcurrentHashMap<Long, Board>()
    private val restrictedCountries: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val threads = ConcurrentHashMap<Long, MutableList<Thread>>()
    private val badges = ConcurrentHashMap<String, Int>()
    private val gameInfos = ConcurrentHashMap<String, String>()
    private val carts = ConcurrentHashMap<String, Cart>()
    private val stamps = ConcurrentHashMap<String, Stamp>()
    private val products = ConcurrentHashMap<String, Product>()
    /** Items delivered to each user: product id to count. */
    private val inventories = ConcurrentHashMap<String, ConcurrentHashMap<String, Int>>()
    private val ids = AtomicInteger(1000)

    /** The toy server's services, users and terms (the /sdk/ calls). */
    val toy = ToyAuthStandIn()

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, "internal error: ${e.message}", "text/plain")
            }
        }
    }

    fun start(): RestStandInServer = apply { server.start() }

    override fun close() = server.stop(0)

    fun addCoupon(pin: String, item: String) {
        coupons[pin] = Coupon(item)
    }

    /** Marks every auth token issued so far as expired. */
    fun expireAuthTokens() = authTokens.values.forEach { it.expired = true }

    /** A community for a country; its home is laid out as homeType ("TYPE6" or "TYPE4"). */
    fun addCommunity(countryCode: String, communityId: Long, homeType: String = "TYPE6") {
        communities[countryCode] = communityId
        communityHomes[communityId] = Community(communityId, countryCode, homeType)
    }

    /** A board of a community; the newest thread of a notice board is the community's last admin thread. */
    fun addBoard(communityId: Long, boardId: Long, title: String, notice: Boolean = false) {
        boards[boardId] = Board(communityId, title, notice)
    }

    /** A banner of the community home: place 1 main banners, place 2 sub banners (TAB ones with a label colour). */
    fun addBanner(communityId: Long, place: Int, title: String, linkType: String, linkValue: String, labelColor: String? = null) {
        communityHomes.getValue(communityId).banners.add(Banner(place, title, linkType, linkValue, labelColor))
    }

    /** The community answers with the maintenance error until cleared with null. */
    fun setMaintenance(communityId: Long, startDate: String?, endDate: String = "", content: String = "") {
        communityHomes.getValue(communityId).maintenance =
            startDate?.let { mapOf("startDate" to it, "endDate" to endDate, "content" to content) }
    }

    /** Requests for this country's community answer with the restricted-country error. */
    fun restrictCountry(countryCode: String) {
        restrictedCountries.add(countryCode)
    }

    fun addThread(boardId: Long, title: String, nickname: String = "user", pictureCount: Int = 0, hidden: Boolean = false) {
        val id = ids.incrementAndGet().toLong()
        threads.getOrPut(boardId) { java.util.Collections.synchronizedList(mutableListOf()) }
            .add(Thread(id, title, boardId, nickname, pictureCount, hidden, 1_700_000_000L + id))
    }

    fun addBadge(senderId: String, count: Int) {
        badges.merge(senderId, count, Int::plus)
    }

    fun addProduct(product: Product) {
        products["${product.market}/${product.productId}"] = product
    }

    /** Items delivered to [userId]: product id to count. */
    fun inventory(userId: String): Map<String, Int> = inventories[userId].orEmpty().toMap()

    /** Stamps issued so far. */
    val stampCount: Int get() = stamps.size

    fun addGameInfo(gid: String, eveGameInfoId: String) {
        gameInfos[gid] = eveGameInfoId
    }

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.rawPath
        val query = parseQuery(exchange.requestURI.rawQuery)
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        requestLog.add("$method $path")
        val segments = path.trim('/').split('/')
        when {
            method == "POST" && path == "/v1/sdk/pins/use" -> useCoupon(exchange, body)
            method == "POST" && path == "/auth/token" -> createAuthToken(exchange, body)
            path == "/user-meta/cloud-save/meta/list" && method == "GET" -> withUser(exchange) { listSaves(exchange, it) }
            path.startsWith("/user-meta/cloud-save/") && segments.size == 3 ->
                withUser(exchange) { cloudSave(exchange, method, it, hexToText(segments[2]), body) }
            method == "GET" && path == "/api/v1/community" ->
                community(exchange, query["countryCode"].orEmpty(), query["moveId"]?.toLongOrNull())
            method == "GET" && segments.size == 5 && segments[4] == "communityInfo" -> {
                // The community of a board or thread named in the path.
                val boardId = if (segments[2] == "thread") threads.values.flatMap { it.toList() }
                    .firstOrNull { it.threadId == segments[3].toLongOrNull() }?.boardId else segments[3].toLongOrNull()
                community(exchange, query["countryCode"].orEmpty(), boards[boardId]?.communityId ?: -1)
            }
            method == "GET" && segments.size == 5 && segments[2] == "board" && segments[4] == "threads" ->
                boardThreads(exchange, segments[3].toLong(), query)
            method == "GET" && path == "/box-api/v1/badge" -> badge(exchange, query["senderIds"].orEmpty())
            method == "GET" && segments.size == 2 && segments[0] == "gid" && segments[1].endsWith(".json") ->
                gameInfo(exchange, segments[1].removeSuffix(".json"))
            method == "POST" && path.startsWith("/v1/cart/") -> cart(exchange, segments.last(), body)
            method == "POST" && path.startsWith("/sdk/") -> {
                val headers = exchange.requestHeaders
                val (status, answer) = toy.handle(path, headers.getFirst("x-toy-service-id").orEmpty(), headers.getFirst("guid"),
                    headers.getFirst("npToken"), headers.getFirst("x-game-server-code"), body)
                sendJson(exchange, status, answer)
            }
            path in STAMP_PATHS -> stamp(exchange, path, if (method == "GET") query else jsonFields(body))
            else -> send(exchange, 404, "Not Found", "text/plain")
        }
    }

    private fun useCoupon(exchange: HttpExchange, body: String) {
        if (exchange.requestHeaders.getFirst("game_token").isNullOrEmpty()) {
            return sendJson(exchange, 401, mapOf("sdk_res_code" to 67401, "message" to "Sign-in is required.", "detail" to mapOf<String, Any>()))
        }
        val request = JsonParser.parseString(body).asJsonObject
        val pin = request.text("pin")
        val orderId = request.text("orderId")
        val coupon = coupons[pin]
            ?: return sendJson(exchange, 400, mapOf("sdk_res_code" to 67404, "message" to "The coupon pin does not exist.", "detail" to mapOf("pin" to pin)))
        synchronized(coupon) {
            if (coupon.usedByOrder != null) {
                return sendJson(exchange, 409, mapOf("sdk_res_code" to 67409, "message" to "The coupon pin has already been used.", "detail" to mapOf("pin" to pin, "orderId" to coupon.usedByOrder)))
            }
            coupon.usedByOrder = orderId
        }
        val traceId = UUID.randomUUID().toString()
        sendJson(exchange, 200, mapOf(
            "code" to "OK", "message" to "success", "trace_id" to traceId, "request_id" to traceId,
            "detail" to mapOf<String, Any>(), "svc_code" to 0, "sdk_res_code" to 0,
            "data" to mapOf("pin" to pin, "orderId" to orderId, "item" to coupon.item, "worldName" to request.text("worldName"))
        ))
    }

    private fun createAuthToken(exchange: HttpExchange, body: String) {
        val request = JsonParser.parseString(body).asJsonObject
        val guid = request.text("guid")
        if (guid.isEmpty() || request.text("npToken").isEmpty()) {
            return sdkApiError(exchange, 400, 200002, "Invalid parameter.", "guid and npToken are required.")
        }
        val token = "auth-" + UUID.randomUUID()
        authTokens[token] = AuthToken(guid)
        sendJson(exchange, 200, mapOf("result" to mapOf("authToken" to token)))
    }

    private fun withUser(exchange: HttpExchange, block: (String) -> Unit) {
        val token = authTokens[exchange.requestHeaders.getFirst("auth-token").orEmpty()]
        when {
            token == null -> sdkApiError(exchange, 401, 205001, "Unauthorized auth token.", "auth-token is not issued here.")
            token.expired -> sdkApiError(exchange, 401, 205002, "Expired auth token.", "auth-token has expired.")
            else -> block(token.guid)
        }
    }

    private fun cloudSave(exchange: HttpExchange, method: String, guid: String, fileKey: String, body: String) {
        val userSaves = saves.getOrPut(guid) { ConcurrentHashMap() }
        val now = Instant.now().toString()
        val save: Save = when (method) {
            "PUT", "POST" -> {
                val data = JsonParser.parseString(body).asJsonObject.text("data")
                userSaves.compute(fileKey) { _, old ->
                    old?.apply { this.data = data; modifiedAt = now } ?: Save(fileKey, data, now, now)
                }!!
            }
            "GET" -> userSaves[fileKey] ?: return notFound(exchange, fileKey)
            "DELETE" -> userSaves.remove(fileKey) ?: return notFound(exchange, fileKey)
            else -> return send(exchange, 405, "Method Not Allowed", "text/plain")
        }
        val result = mutableMapOf<String, Any>("guid" to guid, "fileKey" to save.fileKey, "createdAt" to save.createdAt, "modifiedAt" to save.modifiedAt)
        if (method == "GET") result["data"] = save.data
        sendJson(exchange, 200, mapOf("result" to result))
    }

    private fun notFound(exchange: HttpExchange, fileKey: String) =
        sdkApiError(exchange, 404, 200404, "Not found.", "no cloud save '$fileKey'.")

    private fun listSaves(exchange: HttpExchange, guid: String) {
        // The list is chosen by the guid header, which must be the token's user.
        if (exchange.requestHeaders.getFirst("guid") != guid) {
            return sdkApiError(exchange, 403, 200003, "Invalid header.", "guid does not match the auth token.")
        }
        val metaList = saves[guid].orEmpty().values.sortedBy { it.fileKey }.map {
            mapOf("guid" to guid, "file_key" to it.fileKey, "created_at" to it.createdAt, "modified_at" to it.modifiedAt)
        }
        sendJson(exchange, 200, mapOf("result" to mapOf("metaList" to metaList)))
    }

    private fun community(exchange: HttpExchange, countryCode: String, moveId: Long?) {
        if (countryCode in restrictedCountries) {
            return sdkApiError(exchange, 403, RESTRICT_COUNTRY, "The community is not open in this country.", countryCode)
        }
        val communityId = moveId ?: communities[countryCode] ?: return send(exchange, 404, "{}", "application/json")
        val home = communityHomes[communityId]
            ?: return sendJson(exchange, 200, communityInfo(communityId, countryCode))
        home.maintenance?.let {
            return sdkApiError(exchange, 503, MAINTENANCE, "The community is under maintenance.", gson.toJson(it))
        }
        val info = communityInfo(communityId, home.countryCode).toMutableMap()
        val boardIds = boards.filterValues { it.communityId == communityId }.keys
        val homeThreads = boardIds.flatMap { threads[it].orEmpty().toList() }.sortedByDescending { it.startDate }
        fun banners(place: Int) = home.banners.filter { it.place == place }.map {
            mapOf("title" to it.title, "linkType" to it.linkType, "linkValue" to it.linkValue, "labelColor" to it.labelColor,
                "verticalImageUrl" to "", "horizontalImageUrl" to "", "osType" to "ALL")
        }
        info["communityHome"] = mapOf("type" to home.homeType, "place1" to mapOf("banners" to banners(1), "isRolling" to false),
            "place2" to mapOf("banners" to banners(2)), "place3" to mapOf("threads" to homeThreads.map(::threadView)))
        info["regionChangeList"] = communityHomes.values.filter { it.communityId != communityId }
            .map { communityInfo(it.communityId, it.countryCode) }
        homeThreads.firstOrNull { boards[it.boardId]?.notice == true }?.let {
            info["lastAdminThread"] = mapOf("threadId" to it.threadId, "boardId" to it.boardId, "release" to "Y", "startDate" to it.startDate.toString())
        }
        sendJson(exchange, 200, info)
    }

    private fun communityInfo(communityId: Long, countryCode: String): Map<String, Any> =
        mapOf("communityId" to communityId, "userTitle" to "Community $countryCode",
            "languageCode" to "en", "countryCodes" to listOf(countryCode), "alias" to "c$communityId")

    private fun threadView(thread: Thread): Map<String, Any?> = mapOf("threadId" to thread.threadId, "boardId" to thread.boardId,
        "boardTitle" to boards[thread.boardId]?.title, "title" to thread.title, "threadType" to "NORMAL",
        "pictureCount" to thread.pictureCount, "videoCount" to 0, "isAosHide" to thread.hidden, "user" to mapOf("nickname" to thread.nickname))

    private fun boardThreads(exchange: HttpExchange, boardId: Long, query: Map<String, String>) {
        if (!boards.containsKey(boardId) && !threads.containsKey(boardId)) return send(exchange, 404, "{}", "application/json")
        val all = threads[boardId].orEmpty().toList()
        val pageSize = query["pageSize"]?.toIntOrNull() ?: 25
        val keywords = query["keywords"]
        val found = all.filter { keywords == null || it.title.contains(keywords) }
        val page = found.take(pageSize)
        sendJson(exchange, 200, mapOf(
            "threads" to page.map(::threadView),
            "totalElements" to found.size, "totalPages" to (found.size + pageSize - 1) / pageSize,
            "numberOfElements" to page.size, "boardTitle" to (boards[boardId]?.title ?: "Board $boardId")))
    }

    private fun badge(exchange: HttpExchange, senderIds: String) {
        if (exchange.requestHeaders.getFirst("x-inface-api-key").isNullOrEmpty()) {
            return sendJson(exchange, 401, mapOf("error" to mapOf("errorCode" to 401, "errorText" to "Unauthorized.", "errorDetail" to "api key missing")))
        }
        val count = senderIds.split(',').filter { it.isNotBlank() }.sumOf { badges[it.trim()] ?: 0 }
        sendJson(exchange, 200, mapOf("result" to mapOf("newRecordNum" to count)))
    }

    private fun gameInfo(exchange: HttpExchange, gid: String) {
        val info = gameInfos[gid] ?: return send(exchange, 404, "Not Found", "text/plain")
        sendJson(exchange, 200, mapOf("eve_gameinfo_id" to info))
    }

    private fun cart(exchange: HttpExchange, action: String, body: String) {
        val request = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
        when (action) {
            "init" -> {
                val cartId = "cart-" + ids.incrementAndGet()
                carts[cartId] = Cart(exchange.requestHeaders.getFirst("shop_id").orEmpty())
                sendJson(exchange, 200, mapOf("cart_id" to cartId, "status" to "CREATED"))
            }
            "items", "count" -> {
                val cart = carts[request.text("cart_id")]
                    ?: return sendJson(exchange, 404, mapOf("code" to 404, "message" to "No such cart."))
                if (action == "items") request.getAsJsonArray("products")?.forEach { cart.items.add(it) }
                sendJson(exchange, 200, mapOf("count" to cart.items.size))
            }
            else -> send(exchange, 404, "Not Found", "text/plain")
        }
    }

    /**
     * Purchase stamps: a stamp is issued for a product of the game's catalogue, then verified
     * with the market's purchase data (which delivers its item to the user), then finished by the
     * game. The server cannot ask a market whether a purchase was paid: it trusts the purchase data
     * the SDK sends after the market reported the payment, and refuses a replay.
     */
    private fun stamp(exchange: HttpExchange, path: String, values: Map<String, String>) {
        if (exchange.requestHeaders.getFirst("x-toy-ticket").isNullOrEmpty()) {
            return sdkApiError(exchange, 401, 401, "Unauthorized.", "x-toy-ticket is required.")
        }
        val market = values["market_type"].orEmpty()
        fun view(stamp: Stamp) = mapOf("stamp_id" to stamp.stampId, "user_id" to stamp.userId,
            "product_id" to stamp.productId, "status" to stamp.status, "stamp_token" to stamp.stampToken, "quantity" to stamp.quantity,
            "product_type" to products["${stamp.market}/${stamp.productId}"]?.productType)
        fun issue(productId: String, quantity: Int) =
            Stamp("stamp-" + ids.incrementAndGet(), values["user_id"].orEmpty(), productId, "Issued", market = market, quantity = quantity)
                .also { stamps[it.stampId] = it }
        val result: Any = when (path) {
            "/v1/subscription/issue" -> view(issue(values["product_id"].orEmpty(), 1))
            "/v1/subscription/link", "/v1/stamp/status" -> {
                val stamp = stamps[values["subscription_id"] ?: values["stamp_id"]]
                    ?: return sdkApiError(exchange, 404, 404, "No such stamp.", values.toString())
                if (path == "/v1/subscription/link") {
                    // No store can confirm a purchase here, so a stamp is never marked paid.
                    stamp.purchaseData = values["purchase_data"].orEmpty()
                    return sdkApiError(exchange, 402, 402, "The purchase could not be verified.", stamp.stampId)
                }
                view(stamp)
            }
            "/v1/subscriptions" -> stamps.values.filter { it.userId == values["user_id"] }.map(::view)
            "/v1/products" -> products.values.filter { it.market == market }
            "/v1/product" -> products["$market/${values["product_id"]}"]
                ?: return sdkApiError(exchange, 404, 4404, "No such product.", values.toString())
            "/v1/stamp/issue" -> {
                val product = products["$market/${values["product_id"]}"]
                    ?: return sdkApiError(exchange, 400, 4404, "No such product.", values.toString())
                if (!product.purchasable) return sdkApiError(exchange, 400, 4409, "The product is not on sale.", product.productId)
                view(issue(product.productId, values["quantity"]?.toIntOrNull() ?: 1)) +
                    mapOf("stamp_payload" to UUID.randomUUID().toString(), "product_type" to product.productType)
            }
            "/v1/stamp/purchase" -> view(verify(exchange, values, market) ?: return)
            "/v1/stamp/finish" -> {
                val token = values["stamp_token"].orEmpty()
                val stamp = stamps.values.firstOrNull { token.isNotEmpty() && it.stampToken == token }
                    ?: return sdkApiError(exchange, 404, 4406, "No such stamp token.", token)
                stamp.finishedByGame = true
                view(stamp)
            }
            // Restore: the user's delivered or refunded stamps that the game has not finished.
            else -> stamps.values.filter {
                it.userId == values["user_id"] && it.market == market && it.status in setOf("Finished", "Refund") && !it.finishedByGame
            }.map(::view)
        }
        sendJson(exchange, 200, mapOf("result" to result))
    }

    /** Verifies a paid purchase against its stamp (or an issued stamp of that product) and delivers the item. */
    private fun verify(exchange: HttpExchange, values: Map<String, String>, market: String): Stamp? {
        val userId = values["user_id"].orEmpty()
        val productId = values["product_id"].orEmpty()
        val purchaseData = values["purchase_data"].orEmpty()
        val stampId = values["stamp_id"].orEmpty()
        synchronized(stamps) {
            if (purchaseData.isEmpty()) return null.also { sdkApiError(exchange, 400, 4410, "No purchase data.", "") }
            if (stamps.values.any { it.purchaseData == purchaseData }) {
                return null.also { sdkApiError(exchange, 409, 4411, "The purchase was already used.", productId) }
            }
            val stamp = if (stampId.isNotEmpty()) stamps[stampId]
            else stamps.values.sortedBy { it.stampId.removePrefix("stamp-").toInt() }
                .firstOrNull { it.userId == userId && it.market == market && it.productId == productId && it.status == "Issued" }
                ?: products["$market/$productId"]?.let {
                    Stamp("stamp-" + ids.incrementAndGet(), userId, productId, "Issued", market = market).also { s -> stamps[s.stampId] = s }
                }
            if (stamp == null || stamp.userId != userId || stamp.productId != productId || stamp.status != "Issued") {
                return null.also { sdkApiError(exchange, 409, 4412, "The stamp does not match the purchase.", stampId) }
            }
            stamp.purchaseData = purchaseData
            stamp.stampToken = UUID.randomUUID().toString()
            stamp.status = "Finished"
            inventories.getOrPut(userId) { ConcurrentHashMap() }.merge(productId, stamp.quantity, Int::plus)
            return stamp
        }
    }

    private fun jsonFields(body: String): Map<String, String> =
        if (body.isBlank()) emptyMap() else JsonParser.parseString(body).asJsonObject.entrySet().associate { (k, v) ->
            k to (if (v.isJsonPrimitive) v.asString else v.toString())
        }

    private fun sdkApiError(exchange: HttpExchange, status: Int, code: Int, text: String, detail: String) =
        sendJson(exchange, status, mapOf("errorCode" to code, "errorText" to text, "errorDetail" to detail))

    private companion object {
        const val MAINTENANCE = 40301
        const val RESTRICT_COUNTRY = 40302
        val STAMP_PATHS = setOf("/v1/restore/mp", "/v1/stamp/status", "/v1/subscription/issue", "/v1/subscription/link", "/v1/subscriptions",
            "/v1/products", "/v1/product", "/v1/stamp/issue", "/v1/stamp/purchase", "/v1/stamp/finish")
    }

    private fun JsonObject.text(name: String): String =
        get(name)?.takeUnless { it.isJsonNull }?.asString.orEmpty()

    private fun hexToText(hex: String): String =
        String(hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray(), Charsets.UTF_8)

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.contains('=') }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun sendJson(exchange: HttpExchange, status: Int, body: Any) =
        send(exchange, status, gson.toJson(body), "application/json")

    private fun send(exchange: HttpExchange, status: Int, body: String, contentType: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "$contentType; charset=utf-8")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) } else exchange.close()
    }
}
