// Stand-in for the store (stamp) server of the platform SDK: the game's product catalogue per
// market, stamps (one per purchase: issued, then verified and delivered, then finished by the
// game), and each user's delivered items. Written from what the SDK's stamp request classes send
// and what its response classes read; it keeps everything in memory. JDK HttpServer on
// 127.0.0.1 with a free port. It cannot ask a market whether a purchase was paid: it trusts the
// purchase data the SDK sends after the market reported the payment, and refuses a replay.
package stubs.stamp

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class StampStandInServer : AutoCloseable {
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    class Product(
        val market: String,
        val productId: String,
        val productType: String,
        val title: String,
        val price: String,
        val priceAmountMicros: Long,
        val priceCurrencyCode: String,
        val subscriptionPeriod: String = "",
        val freeTrialPeriod: String = "",
        val purchasable: Boolean = true,
    )

    class Stamp(
        val stampId: String,
        val userId: String,
        val market: String,
        val productId: String,
        val quantity: Int,
    ) {
        var status = "issued"
        var stampToken = ""
        var purchaseData = ""
        var finishedByGame = false
    }

    private val products = ConcurrentHashMap<String, Product>()
    val stamps: MutableList<Stamp> = java.util.Collections.synchronizedList(mutableListOf())
    /** Items delivered to each user: product id to count. */
    private val inventories = ConcurrentHashMap<String, ConcurrentHashMap<String, Int>>()
    private val ids = AtomicInteger(0)

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, mapOf("errorCode" to 500, "errorText" to "internal error", "errorDetail" to "${e.message}"))
            }
        }
    }

    fun start(): StampStandInServer = apply { server.start() }

    override fun close() = server.stop(0)

    fun addProduct(product: Product) {
        products["${product.market}/${product.productId}"] = product
    }

    fun inventory(userId: String): Map<String, Int> = inventories[userId].orEmpty()

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.rawPath
        if (exchange.requestHeaders.getFirst("x-toy-ticket").isNullOrEmpty()) {
            return error(exchange, 401, 401, "A ticket is required.")
        }
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val json = if (method == "POST" && body.isNotBlank()) JsonParser.parseString(body).asJsonObject else JsonObject()
        when {
            method == "GET" && path == "/v1/products" ->
                send(exchange, 200, mapOf("products" to products.values.filter { it.market == query["market_type"] }.map(::productJson)))
            method == "GET" && path == "/v1/product" -> {
                val product = products["${query["market_type"]}/${query["product_id"]}"]
                    ?: return error(exchange, 404, 4404, "Unknown product.")
                send(exchange, 200, productJson(product))
            }
            method == "POST" && path == "/v1/stamp/issue" -> issue(exchange, json)
            method == "POST" && path == "/v1/stamp/purchase" -> purchase(exchange, json)
            method == "POST" && path == "/v1/stamp/status" -> {
                val stamp = synchronized(stamps) { stamps.firstOrNull { it.stampId == json.text("stamp_id") } }
                    ?: return error(exchange, 404, 4405, "Unknown stamp.")
                send(exchange, 200, stampJson(stamp))
            }
            method == "POST" && path == "/v1/restore/mp" -> {
                val open = synchronized(stamps) {
                    stamps.filter {
                        it.userId == json.text("user_id") && it.market == json.text("market_type") &&
                            it.status in setOf("finished", "refund") && !it.finishedByGame
                    }
                }
                send(exchange, 200, mapOf("stamps" to open.map(::stampJson)))
            }
            method == "POST" && path == "/v1/stamp/finish" -> {
                val token = json.text("stamp_token")
                val stamp = synchronized(stamps) { stamps.firstOrNull { token.isNotEmpty() && it.stampToken == token } }
                    ?: return error(exchange, 404, 4406, "Unknown stamp token.")
                stamp.finishedByGame = true
                send(exchange, 200, stampJson(stamp))
            }
            else -> error(exchange, 404, 404, "Not Found")
        }
    }

    private fun issue(exchange: HttpExchange, json: JsonObject) {
        val market = json.text("market_type")
        val productId = json.text("product_id")
        val product = products["$market/$productId"] ?: return error(exchange, 400, 4404, "Unknown product: $productId")
        if (!product.purchasable) return error(exchange, 400, 4409, "The product is not on sale: $productId")
        val stamp = Stamp("stamp-${ids.incrementAndGet()}", json.text("user_id"), market, productId, json.text("quantity").toIntOrNull() ?: 1)
        stamps.add(stamp)
        send(exchange, 200, stampJson(stamp) + ("stamp_payload" to UUID.randomUUID().toString()))
    }

    /** Verifies a paid purchase against its stamp (or an open stamp of that product) and delivers the item. */
    private fun purchase(exchange: HttpExchange, json: JsonObject) {
        val userId = json.text("user_id")
        val market = json.text("market_type")
        val productId = json.text("product_id")
        val purchaseData = json.text("purchase_data")
        if (purchaseData.isEmpty()) return error(exchange, 400, 4410, "No purchase data.")
        val stamp = synchronized(stamps) {
            if (stamps.any { it.purchaseData == purchaseData }) return error(exchange, 409, 4411, "The purchase was already used.")
            val stampId = json.text("stamp_id")
            val found = if (stampId.isNotEmpty()) stamps.firstOrNull { it.stampId == stampId }
            else stamps.firstOrNull { it.userId == userId && it.market == market && it.productId == productId && it.status == "issued" }
            found ?: if (stampId.isEmpty() && products.containsKey("$market/$productId")) {
                Stamp("stamp-${ids.incrementAndGet()}", userId, market, productId, 1).also { stamps.add(it) }
            } else {
                return error(exchange, 404, 4405, "Unknown stamp: $stampId")
            }
        }
        synchronized(stamp) {
            if (stamp.userId != userId || stamp.productId != productId || stamp.status != "issued") {
                return error(exchange, 409, 4412, "The stamp does not match the purchase.")
            }
            stamp.purchaseData = purchaseData
            stamp.stampToken = UUID.randomUUID().toString()
            stamp.status = "finished"
        }
        inventories.getOrPut(userId) { ConcurrentHashMap() }.merge(productId, stamp.quantity, Int::plus)
        send(exchange, 200, stampJson(stamp))
    }

    private fun productJson(p: Product) = mapOf(
        "product_id" to p.productId, "product_type" to p.productType, "title" to p.title, "description" to p.title,
        "price" to p.price, "price_amount_micros" to p.priceAmountMicros, "price_currency_code" to p.priceCurrencyCode,
        "subscription_period" to p.subscriptionPeriod, "free_trial_period" to p.freeTrialPeriod, "purchasable" to p.purchasable,
    )

    private fun stampJson(s: Stamp) = mapOf(
        "stamp_id" to s.stampId, "stamp_token" to s.stampToken, "product_id" to s.productId,
        "quantity" to s.quantity, "status" to s.status,
    )

    private fun JsonObject.text(name: String): String = get(name)?.takeUnless { it.isJsonNull }?.asString.orEmpty()

    private fun error(exchange: HttpExchange, status: Int, code: Int, text: String) =
        send(exchange, status, mapOf("errorCode" to code, "errorText" to text, "errorDetail" to ""))

    private fun send(exchange: HttpExchange, status: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
