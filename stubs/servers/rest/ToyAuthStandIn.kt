// Stand-in for the platform (toy) server's service and account calls under /sdk/ (enter toy with
// the service settings and maintenance, sign-out, played games, account deletion, terms and policy
// agreement, policy status per type, push choices, ban check, maintenance per game server, OTP security state, web tokens, Arena account
// calls, network pings). Written from the SDK's toy request and result classes; it keeps services,
// users and what they are sent in memory. Served by RestStandInServer on its base URL.
package stubs.rest

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class ToyAuthStandIn {
    class Term(val termID: String, val title: String, val type: String? = null, val optional: Int = 0)

    class User(
        val guid: String,
        var npToken: String,
        val loginType: Int,
        val email: String = "",
        val mobileGames: List<String> = emptyList(),
        val pcGames: List<String> = emptyList(),
    ) {
        var deleted = false
        var signedOut = false
        var globalAccount = false
        var banMessage: String? = null
        var memberSN = 0L
        var securityState = 0
        val agreedTerms: MutableSet<String> = ConcurrentHashMap.newKeySet()
        val enabledPolicies: MutableSet<String> = ConcurrentHashMap.newKeySet()
        /** Status per policy type the service uses (NXPPolicy.status); a type not in it is not eligible. */
        val policyStatus: MutableMap<Int, Int> = ConcurrentHashMap()
        /** Values collected with a policy (phone number, email), by type. */
        val policyValues: MutableMap<Int, String> = ConcurrentHashMap()
        /** Push choices: "ad" and "night", each {"enable": Boolean}, for the pushes the service uses. */
        val pushPolicies: MutableMap<String, Map<String, Boolean>> = ConcurrentHashMap()
        var password: String? = null
    }

    private val services = ConcurrentHashMap<String, MutableMap<String, Any>>()
    private val maintenance: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val serverMaintenance: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val terms = ConcurrentHashMap<String, MutableList<Term>>()
    private val users = ConcurrentHashMap<String, User>()
    private val webTokens = ConcurrentHashMap<String, String>()

    /** Emails sent to pending users, and pings received, in order. */
    val sentEmails: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    val pings: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /** Sets the service settings enterToy answers for this service id (NXToyService fields). */
    fun setService(serviceId: String, settings: Map<String, Any>) {
        services[serviceId] = settings.toMutableMap()
    }

    fun setMaintenance(serviceId: String, on: Boolean) {
        if (on) maintenance.add(serviceId) else maintenance.remove(serviceId)
    }

    fun setGameServerMaintenance(gameServerCode: String, on: Boolean) {
        if (on) serverMaintenance.add(gameServerCode) else serverMaintenance.remove(gameServerCode)
    }

    fun addTerm(serviceId: String, term: Term) {
        terms.getOrPut(serviceId) { java.util.Collections.synchronizedList(mutableListOf()) }.add(term)
    }

    /** Terms a policy type covers (its termsList). */
    val policyTerms = ConcurrentHashMap<Int, List<Term>>()

    fun addUser(user: User): User = user.also { users[it.guid] = it }

    fun user(guid: String): User? = users[guid]

    /** Handles a /sdk/ call; returns the HTTP status and the JSON body. */
    fun handle(path: String, serviceId: String, guid: String?, npToken: String?, gameServerCode: String?, body: String): Pair<Int, Any> {
        val request = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
        val caller = users[guid.orEmpty()]?.takeIf { !it.deleted && !it.signedOut && it.npToken == npToken }
        return when (path) {
            "/sdk/enterToy" -> enterToy(serviceId, caller)
            "/sdk/checkMaintenance" -> if (gameServerCode in serverMaintenance)
                error(ERROR_MAINTENANCE, "The game server is under maintenance.", gameServerCode.orEmpty())
            else ok(mapOf("isMaintenance" to false))
            "/sdk/userSecurityInfo" -> securityInfo(request)
            else -> {
                if (caller == null) return 401 to result(ERROR_AUTH_NOT_VALID, "Invalid user.", "guid and npToken do not match a signed-in user.", null)
                userCall(path, serviceId, caller, request)
            }
        }
    }

    private fun policyJson(user: User, type: Int) = mapOf("type" to type, "status" to user.policyStatus[type],
        "termsList" to policyTerms[type].orEmpty().map {
            mapOf("termID" to it.termID, "title" to it.title, "isAgree" to if (it.termID in user.agreedTerms) 1 else 0)
        })

    private fun enterToy(serviceId: String, caller: User?): Pair<Int, Any> {
        if (serviceId in maintenance) return error(ERROR_MAINTENANCE, "The service is under maintenance.", serviceId)
        val service = services[serviceId] ?: return error(ERROR_UNKNOWN_SERVICE, "Unknown service.", serviceId)
        val termsAgree = terms[serviceId].orEmpty().map {
            mapOf("termID" to it.termID, "title" to it.title, "type" to it.type, "optional" to it.optional,
                "isAgree" to if (caller != null && it.termID in caller.agreedTerms) 1 else 0)
        }
        return ok(mapOf("service" to service, "country" to (service["country"] ?: "KR"), "termsAgree" to termsAgree,
            "enablePlexLogging" to false, "enableForcePingLogging" to false))
    }

    private fun securityInfo(request: JsonObject): Pair<Int, Any> {
        val memberSN = request.get("memberSN")?.asLong
        val arenaId = request.get("arenaId")?.asString
        val id = request.get("id")?.asString
        val user = users.values.firstOrNull {
            !it.deleted && ((memberSN != null && it.memberSN == memberSN) || it.guid == arenaId || it.guid == id)
        } ?: return error(ERROR_AUTH_NOT_VALID, "No such user.", request.toString())
        return ok(mapOf("securityId" to user.guid, "securityState" to user.securityState))
    }

    private fun userCall(path: String, serviceId: String, user: User, request: JsonObject): Pair<Int, Any> = when (path) {
        "/sdk/signOut" -> { user.signedOut = true; ok(null) }
        "/sdk/joinServiceList" -> ok(mapOf("mobileList" to user.mobileGames.map { mapOf("title" to it) },
            "pcList" to user.pcGames.map { mapOf("title" to it) }))
        "/sdk/deleteAccount" -> if (user.globalAccount)
            200 to result(ERROR_CAN_NOT_DELETE_GLOBAL, "Delete the account at customer support.", "", mapOf("csUrl" to "http://support.example/$serviceId"))
        else { user.deleted = true; ok(null) }
        "/sdk/terms/agree" -> {
            val ids = request.getAsJsonArray("termIds")?.map { it.asString }.orEmpty()
            val known = terms[serviceId].orEmpty().map { it.termID }
            if (ids.any { it !in known }) error(ERROR_INVALID_PARAMETER, "Unknown term.", ids.toString())
            else {
                user.agreedTerms.addAll(ids)
                user.npToken = "np-" + UUID.randomUUID()
                ok(mapOf("npToken" to user.npToken))
            }
        }
        "/sdk/policy/get", "/sdk/policy/put" -> {
            val type = request.get("type")?.asInt ?: -1
            val status = user.policyStatus[type] ?: return error(ERROR_POLICY_NOT_ELIGIBLE, "The service does not use this policy.", type.toString())
            if (path == "/sdk/policy/put") {
                user.policyStatus[type] = request.get("status").asInt
                request.get("value")?.let { user.policyValues[type] = it.asString }
            }
            ok(policyJson(user, type))
        }
        "/sdk/policy/list" -> ok(user.policyStatus.keys.sorted().map { policyJson(user, it) })
        "/sdk/push/policy/get" -> ok(user.pushPolicies)
        "/sdk/push/policy/set" -> {
            listOf("ad", "night").forEach { key ->
                request.getAsJsonObject(key)?.let { user.pushPolicies[key] = mapOf("enable" to it.get("enable").asBoolean) }
            }
            ok(user.pushPolicies)
        }
        "/sdk/policy/enable" -> {
            user.enabledPolicies.addAll(request.getAsJsonArray("termIds")?.map { it.asString }.orEmpty())
            ok(null)
        }
        "/sdk/banCheck" -> ok(mapOf("isBan" to (user.banMessage != null), "message" to user.banMessage))
        "/sdk/issueWebToken" -> {
            val state = UUID.randomUUID().toString()
            webTokens[state] = user.guid
            ok(mapOf("state" to state, "webToken" to "wt-" + UUID.randomUUID()))
        }
        "/sdk/sendEmailForUnprotectNUser" -> { sentEmails.add(request.get("email").asString); ok(null) }
        "/sdk/arena/resetPassword", "/sdk/arena/changePassword" -> {
            val password = request.get("password")?.asString.orEmpty()
            if (password.length < 8) error(ERROR_INVALID_PARAMETER, "The password is too short.", "at least 8 characters")
            else { user.password = password; ok(null) }
        }
        "/sdk/arena/migrate" -> ok(null)
        "/sdk/encryptToken" -> ok(mapOf("encrypt" to "enc-" + user.guid))
        "/sdk/nexonUserStatus" -> if (user.deleted) error(ERROR_AUTH_NOT_VALID, "Unregistered.", user.guid) else ok(null)
        "/sdk/ping" -> { pings.add(request.toString()); ok(null) }
        else -> 404 to result(404, "Not Found", path, null)
    }

    private fun ok(result: Any?) = 200 to result(0, "", "", result)

    private fun error(code: Int, text: String, detail: String) = 200 to result(code, text, detail, null)

    private fun result(code: Int, text: String, detail: String, result: Any?): Map<String, Any?> =
        mapOf("errorCode" to code, "errorText" to text, "errorDetail" to detail, "result" to result)

    companion object {
        const val ERROR_AUTH_NOT_VALID = 2003
        const val ERROR_MAINTENANCE = 2004
        const val ERROR_UNKNOWN_SERVICE = 2010
        const val ERROR_INVALID_PARAMETER = 2011
        const val ERROR_POLICY_NOT_ELIGIBLE = 4003
        const val ERROR_CAN_NOT_DELETE_GLOBAL = 90010
    }
}
