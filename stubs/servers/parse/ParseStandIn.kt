/*
 * Stand-in for the user-test SDK's Parse-style cloud (not the real server): an in-memory store on
 * the JDK's HttpServer (127.0.0.1, free port) that answers the cloud functions
 * ("/parse/functions/<name>", reply {"result": ...}), the same names as REST routes ("/<name>"),
 * the upload-URL route ("api/getUploadUrls") and the S3-style part PUTs ("/s3/<key>") that
 * ParseCloud, RemoteApi, ForumRepository, SurveyDataManager, SurveyApi and UploadService send, and
 * the unwrapped routes of CommandManager ("/loginWithData": the "Command" objects stored for the
 * user-code header; "/reportSkippedCommand") and AlwaysOnUploader ("/getAlwaysOnUploadUrls": one
 * presigned PUT a file name; "/completeAlwaysOnUpload": checks the ETags and stores the files).
 * An app-test "userCode" is checked as a signed token and stands for the user it carries; deletes
 * lower the section's postCount and the post's commentCount.
 * Errors come back as HTTP 400 {"code", "error"}. Tests seed sections, participants, survey
 * sections and commands with seed(); everything else is stored from what the SDK sends.
 */
package servers.parse

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import security.SigningKeys

class ParseStandIn {
    class CloudError(val code: Int, message: String) : Exception(message)

    /** One received request: path, headers (lower-case names) and body. */
    class Request(val path: String, val headers: Map<String, String>, val body: String)

    private class Upload(val key: String, val parts: MutableMap<Int, ByteArray> = sortedMapOf())

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val tables = mutableMapOf<String, MutableList<MutableMap<String, JsonElement>>>()
    private val uploads = mutableMapOf<String, Upload>()
    private val files = mutableMapOf<String, ByteArray>()
    private val progress = mutableMapOf<String, String>()
    val requests = mutableListOf<Request>()
    /** When not empty, a session token outside this set is refused with code 209. */
    val validSessions = mutableSetOf<String>()
    /** Session token -> the user code it signs in (Parse knows the user from the session when no userCode is sent). */
    val sessionUsers = mutableMapOf<String, String>()
    private var session: String? = null
    /** The refreshInterval (ms) that /loginWithData answers. */
    var refreshInterval = 600_000L

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): ParseStandIn = apply {
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { ex -> synchronized(this) { handle(ex) } }
        server.start()
    }

    fun stop() = server.stop(0)

    /** Adds objects (a JSON array) to a class; each gets an objectId and dates unless it has them. */
    fun seed(className: String, jsonArray: String): List<JsonObject> = synchronized(this) {
        Json.parseToJsonElement(jsonArray).jsonArray.map { JsonObject(insert(className, it.jsonObject)) }
    }

    fun objects(className: String): List<JsonObject> = synchronized(this) { table(className).map { JsonObject(it) } }

    fun file(key: String): ByteArray? = files[key]

    // ── HTTP ──────────────────────────────────────────────────────────────

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val body = ex.requestBody.readBytes()
        val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        requests += Request(path, headers, if (ex.requestMethod == "PUT") "" else body.decodeToString())
        try {
            when {
                ex.requestMethod == "PUT" && path.startsWith("/s3/") -> putPart(ex, path.removePrefix("/s3/"), body)
                ex.requestMethod == "GET" && path.startsWith("/s3/") ->
                    files[path.removePrefix("/s3/")]?.let { reply(ex, 200, it) } ?: reply(ex, 404, ByteArray(0))
                else -> {
                    session = headers["x-parse-session-token"]
                    headers["x-parse-session-token"]?.let {
                        if (validSessions.isNotEmpty() && it !in validSessions) throw CloudError(209, "Invalid session token")
                    }
                    val params = if (body.isEmpty()) JsonObject(emptyMap()) else Json.parseToJsonElement(body.decodeToString()).jsonObject
                    val name = path.removePrefix("/parse/functions/").removePrefix("/")
                    val result = when {
                        name == "loginWithData" -> loginWithData(headers["user-code"], params)
                        name == "reportSkippedCommand" -> JsonObject(insert("SkippedCommand", params))
                        name == "getAlwaysOnUploadUrls" -> alwaysOnUrls(params)
                        name == "completeAlwaysOnUpload" -> JsonObject(insert("AlwaysOnUpload", mapOf("amdsId" to (params["amdsId"] ?: JsonNull),
                            "keys" to JsonArray(params.arr("parts").map { complete(it.jsonObject)["key"] ?: JsonNull }))))
                        name.endsWith("getUploadUrls") -> uploadUrls(params)
                        else -> JsonObject(mapOf("result" to call(name, params)))
                    }
                    reply(ex, 200, result.toString().encodeToByteArray())
                }
            }
        } catch (e: CloudError) {
            reply(ex, 400, JsonObject(mapOf("code" to JsonPrimitive(e.code), "error" to JsonPrimitive(e.message))).toString().encodeToByteArray())
        } catch (e: Exception) {
            reply(ex, 500, JsonObject(mapOf("code" to JsonPrimitive(1), "error" to JsonPrimitive(e.toString()))).toString().encodeToByteArray())
        }
    }

    private fun reply(ex: HttpExchange, status: Int, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    // ── S3-style multipart upload ─────────────────────────────────────────

    private fun uploadUrls(params: JsonObject): JsonArray = JsonArray(params.arr("filesInfo").map { info ->
        val file = info.jsonObject
        val uploadId = UUID.randomUUID().toString()
        val key = "${params.str("type") ?: "upload"}/$uploadId-${file.str("fileName")?.substringAfterLast('/')}"
        uploads[uploadId] = Upload(key)
        val count = file["partCounts"]?.jsonPrimitive?.intOrNull ?: 1
        JsonObject(mapOf(
            "uploadId" to JsonPrimitive(uploadId),
            "key" to JsonPrimitive(key),
            "urls" to JsonArray((1..count).map { JsonPrimitive("$baseUrl/s3/$key?uploadId=$uploadId&partNumber=$it") }),
        ))
    })

    /** One single-part upload a file name: {url, uploadId, key}. */
    private fun alwaysOnUrls(params: JsonObject): JsonArray = JsonArray(params.arr("fileNames").map { name ->
        val uploadId = UUID.randomUUID().toString()
        val key = "alwaysOn/${params.need("amdsId")}/$uploadId-${name.jsonPrimitive.content}"
        uploads[uploadId] = Upload(key)
        JsonObject(mapOf("url" to JsonPrimitive("$baseUrl/s3/$key?uploadId=$uploadId&partNumber=1"),
            "uploadId" to JsonPrimitive(uploadId), "key" to JsonPrimitive(key)))
    })

    private fun putPart(ex: HttpExchange, key: String, bytes: ByteArray) {
        val query = ex.requestURI.query.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        val upload = uploads[query["uploadId"]]?.takeIf { it.key == key } ?: return reply(ex, 404, ByteArray(0))
        val part = query["partNumber"]?.toIntOrNull() ?: return reply(ex, 400, ByteArray(0))
        upload.parts[part] = bytes
        ex.responseHeaders.add("ETag", etag(bytes))
        reply(ex, 200, ByteArray(0))
    }

    private fun etag(bytes: ByteArray) = "\"" + MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) } + "\""

    /**
     * Completes an upload from its {uploadId, key, parts: [{ETag, PartNumber}]} (or, for a
     * single-part upload, {uploadId, key, ETag}) and stores the file.
     */
    private fun complete(info: JsonObject): MutableMap<String, JsonElement> {
        val upload = uploads[info.str("uploadId")]?.takeIf { it.key == info.str("key") } ?: throw CloudError(141, "Unknown upload")
        val parts = info.str("ETag")?.let { listOf(JsonObject(mapOf("ETag" to JsonPrimitive(it), "PartNumber" to JsonPrimitive(1)))) }
            ?: info.arr("parts").map { it.jsonObject }
        if (parts.size != upload.parts.size || parts.any { p ->
                upload.parts[p["PartNumber"]?.jsonPrimitive?.intOrNull]?.let(::etag) != p.str("ETag") }) throw CloudError(141, "Upload parts do not match")
        files[upload.key] = upload.parts.values.fold(ByteArray(0)) { a, b -> a + b }
        uploads.remove(info.str("uploadId"))
        return newObject("Media", mapOf("id" to JsonPrimitive(upload.key.substringAfterLast('/').take(36)), "url" to JsonPrimitive("$baseUrl/s3/${upload.key}"), "key" to JsonPrimitive(upload.key),
            "size" to (info["size"] ?: JsonNull),
            // Only images are sent with a size (width, height).
            "type" to JsonPrimitive(if (info["size"] is JsonArray) "image" else "video")))
    }

    // ── commands ──────────────────────────────────────────────────────────

    /** Records the login and answers the user's commands (seeded "Command" objects with a userCode). */
    private fun loginWithData(userCode: String?, params: JsonObject): JsonObject {
        insert("Login", params + ("userCode" to JsonPrimitive(userCode)))
        val commands = table("Command").filter { it.str("userCode") == userCode }
            .map { JsonObject(it.filterKeys { k -> k in setOf("commandID", "filter", "action", "isOneTimeTrigger") }) }
        return JsonObject(mapOf("commandList" to JsonArray(commands), "refreshInterval" to JsonPrimitive(refreshInterval)))
    }

    // ── store ─────────────────────────────────────────────────────────────

    private fun table(name: String) = tables.getOrPut(name) { mutableListOf() }

    private fun now() = JsonPrimitive(Instant.now().toString())

    private fun newObject(className: String, fields: Map<String, JsonElement>): MutableMap<String, JsonElement> =
        linkedMapOf<String, JsonElement>("objectId" to JsonPrimitive(UUID.randomUUID().toString().take(10)),
            "createdAt" to now(), "updatedAt" to now(), "className" to JsonPrimitive(className)).apply { putAll(fields) }

    private fun insert(className: String, fields: Map<String, JsonElement>) =
        newObject(className, fields).also { table(className) += it }

    private fun find(className: String, id: String?, what: String = className) =
        table(className).firstOrNull { it.str("objectId") == id } ?: throw CloudError(101, "$what not found")

    private fun Map<String, JsonElement>.str(key: String) = (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content
    private fun Map<String, JsonElement>.bool(key: String) = (this[key] as? JsonPrimitive)?.booleanOrNull ?: false
    private fun Map<String, JsonElement>.arr(key: String) = (this[key] as? JsonArray) ?: JsonArray(emptyList())
    private fun Map<String, JsonElement>.need(key: String) = str(key) ?: throw CloudError(141, "$key is required")
    private fun MutableMap<String, JsonElement>.touch() = apply { this["updatedAt"] = now() }
    private fun strings(list: List<String>) = JsonArray(list.map(::JsonPrimitive))

    // Pointers are kept as ids and sent as the objects they name.
    private fun section(s: Map<String, JsonElement>) = JsonObject(s)
    private fun participant(id: String?) = table("CampaignParticipant").firstOrNull { it.str("objectId") == id }?.let(::JsonObject) ?: JsonNull
    private fun post(p: Map<String, JsonElement>) = JsonObject(p.filterKeys { !it.endsWith("Id") || it == "objectId" } + mapOf(
        "section" to (table("ForumSection").firstOrNull { it.str("objectId") == p.str("sectionId") }?.let(::section) ?: JsonNull),
        "participant" to participant(p.str("participantId"))))
    private fun comment(c: Map<String, JsonElement>): JsonObject = JsonObject(c.filterKeys { !it.endsWith("Id") || it == "objectId" } + mapOf(
        "post" to (table("ForumPost").firstOrNull { it.str("objectId") == c.str("postId") }?.let(::post) ?: JsonNull),
        "participant" to participant(c.str("participantId")),
        "originalComment" to (table("ForumComment").firstOrNull { it.str("objectId") == c.str("originalCommentId") }?.let(::comment) ?: JsonNull),
        "toComment" to (table("ForumComment").firstOrNull { it.str("objectId") == c.str("toCommentId") }?.let(::comment) ?: JsonNull)))

    private fun medias(params: JsonObject) = JsonArray(params.arr("s3Images").map { JsonObject(complete(it.jsonObject)) })

    private fun like(obj: MutableMap<String, JsonElement>, params: JsonObject) {
        val users = obj.arr("likedUsers").map { it.jsonPrimitive.content }.toMutableList()
        val user = params.str("userCode")?.let(::tokenUser) ?: sessionUsers[session] ?: throw CloudError(209, "Invalid session token")
        users.remove(user)
        if (params.bool("isLike")) users += user
        obj["likedUsers"] = strings(users)
        obj["likeCount"] = JsonPrimitive(users.size)
        obj.touch()
    }

    /**
     * The user an app-test userCode carries: the token is base64url "client.payload.signature",
     * payload "<user code>**<timestamp>" signed with HMAC-SHA256 under SigningKeys.secret; a bad
     * one is refused. A code of another shape (a toy token) is the user as it comes.
     */
    private fun tokenUser(code: String): String {
        val parts = code.split(".").takeIf { it.size == 3 } ?: return code
        val (client, payload, signature) = parts.map { runCatching { Base64.getUrlDecoder().decode(it) }.getOrElse { ByteArray(0) } }
        if (SigningKeys.secret.isEmpty() || client.decodeToString() != SigningKeys.client || !MessageDigest.isEqual(signature,
                Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(SigningKeys.secret.encodeToByteArray(), "HmacSHA256")) }.doFinal(payload)))
            throw CloudError(141, "Invalid user code")
        return payload.decodeToString().substringBeforeLast("**")
    }

    // ── cloud functions ───────────────────────────────────────────────────

    private fun call(name: String, p: JsonObject): JsonElement = when (name) {
        "getForumSections" -> JsonArray(table("ForumSection").filter { it.str("campaignId") == p.need("campaignId") && !it.bool("isDeleted") }.map(::section))
        "getForumPosts" -> JsonArray(table("ForumPost").filter { it.str("sectionId") == p.need("sectionId") && !it.bool("isDeleted") }
            .map { JsonObject(mapOf("post" to post(it))) })
        "getForumComments", "getPostComments" -> JsonArray(table("ForumComment").filter { it.str("postId") == p.need("postId") }
            .map { JsonObject(mapOf("comment" to comment(it))) })
        "getForumPostWithObjectId" -> post(find("ForumPost", p.need("postId"), "Post"))
        "createForumPostWithS3Images" -> {
            val section = find("ForumSection", p.need("sectionId"), "Section")
            section["postCount"] = JsonPrimitive((section["postCount"]?.jsonPrimitive?.intOrNull ?: 0) + 1)
            post(insert("ForumPost", mapOf("sectionId" to JsonPrimitive(section.str("objectId")), "campaignId" to (p["campaignId"] ?: JsonNull),
                "participantId" to (p["participantId"] ?: JsonNull), "postTitle" to (p["postTitle"] ?: JsonNull),
                "postText" to (p["postText"] ?: JsonNull), "likeCount" to JsonPrimitive(0), "commentCount" to JsonPrimitive(0),
                "medias" to medias(p))))
        }
        "updateForumPostWithS3Images" -> {
            val post = find("ForumPost", p.need("postId"), "Post").touch()
            p["postTitle"]?.let { post["postTitle"] = it }
            p["postText"]?.let { post["postText"] = it }
            post["medias"] = JsonArray(post.arr("medias") + medias(p))
            post(post)
        }
        "deleteForumPost" -> post(find("ForumPost", p.need("postId"), "Post").touch().apply {
            if (!bool("isDeleted")) table("ForumSection").firstOrNull { it.str("objectId") == str("sectionId") }
                ?.let { it["postCount"] = JsonPrimitive((it["postCount"]?.jsonPrimitive?.intOrNull ?: 1) - 1) }
            this["isDeleted"] = JsonPrimitive(true)
        })
        "deleteForumPostAttachment" -> post(find("ForumPost", p.need("postId"), "Post").touch().apply {
            this["medias"] = JsonArray(arr("medias").filterNot { it.jsonObject.str("id") == p.need("attachmentId") })
        })
        "likeForumPost" -> post(find("ForumPost", p.need("postId"), "Post").also { like(it, p) })
        "createForumCommentWithS3Images" -> {
            val post = find("ForumPost", p.need("postId"), "Post").touch()
            post["commentCount"] = JsonPrimitive((post["commentCount"]?.jsonPrimitive?.intOrNull ?: 0) + 1)
            val original = p.str("toCommentId")?.let { find("ForumComment", it, "Comment") }
            comment(insert("ForumComment", mapOf("postId" to JsonPrimitive(post.str("objectId")),
                "participantId" to (p["participantId"] ?: JsonNull), "commentText" to (p["commentText"] ?: JsonNull),
                // originalComment is the first comment of the thread, toComment the one answered.
                "originalCommentId" to (original?.let { it["originalCommentId"]?.takeIf { id -> id !is JsonNull } ?: it["objectId"] } ?: JsonNull),
                "toCommentId" to (original?.get("objectId") ?: JsonNull),
                "depth" to JsonPrimitive(if (original == null) 0 else 1), "likeCount" to JsonPrimitive(0), "medias" to medias(p))))
        }
        "updateForumCommentWithS3Images" -> comment(find("ForumComment", p.need("commentId"), "Comment").touch().apply {
            p["commentText"]?.let { this["commentText"] = it }
            this["medias"] = JsonArray(arr("medias") + medias(p))
        })
        "deletePostComment" -> comment(find("ForumComment", p.need("commentId"), "Comment").touch().apply {
            if (!bool("isDeleted")) table("ForumPost").firstOrNull { it.str("objectId") == str("postId") }
                ?.let { it["commentCount"] = JsonPrimitive((it["commentCount"]?.jsonPrimitive?.intOrNull ?: 1) - 1) }
            this["isDeleted"] = JsonPrimitive(true)
        })
        "deleteForumCommentAttachment" -> comment(find("ForumComment", p.need("commentId"), "Comment").touch().apply {
            this["medias"] = JsonArray(arr("medias").filterNot { it.jsonObject.str("id") == p.need("attachmentId") })
        })
        "likePostComment" -> comment(find("ForumComment", p.need("commentId"), "Comment").also { like(it, p) })
        "setForumProfile" -> JsonObject(find("CampaignParticipant", p.need("participantId"), "Participant").touch().apply {
            p["forumNickName"]?.let { this["forumNickName"] = it }
            p["forumEmoji"]?.let { this["forumEmoji"] = it }
        })
        "getCampaignParticipantObject" -> JsonObject(find("CampaignParticipant", p.need("objectId"), "Participant"))
        "getSurveyQuestionObject" -> JsonObject(find("SurveyQuestion", p.need("questionId"), "Question"))
        "getSurveySection" -> {
            val packId = p.need("packId")
            val id = p.str("sectionId")?.takeIf { it.isNotEmpty() } ?: progress["$packId/${p.str("participantId")}"]
            sectionReply(id?.let { find("SurveySection", it, "Section") } ?: packSections(packId).firstOrNull() ?: throw CloudError(101, "Pack has no sections"))
        }
        "surveySectionCompletion" -> {
            val section = find("SurveySection", p.need("sectionId"), "Section")
            val answer = insert("SurveyAnswer", mapOf("sectionId" to section.getValue("objectId"), "participantId" to (p["participantId"] ?: JsonNull),
                "answers" to (p["answers"] ?: JsonObject(emptyMap())), "sectionDuration" to (p["sectionDuration"] ?: JsonNull)))
            val sections = packSections(section.need("packId"))
            val next = (p.str("nextSectionId") ?: section.str("nextSectionId"))?.let { find("SurveySection", it, "Section") }
                ?: sections.getOrNull(sections.indexOf(section) + 1)
            val key = "${section.str("packId")}/${p.str("participantId")}"
            if (next == null) {
                progress.remove(key)
                JsonObject(mapOf("completion" to JsonObject(mapOf("isFinished" to JsonPrimitive(true), "objectId" to answer.getValue("objectId")))))
            } else {
                progress[key] = next.need("objectId")
                JsonObject(sectionReply(next) + ("completion" to JsonObject(mapOf("isFinished" to JsonPrimitive(false),
                    "nextSectionId" to next.getValue("objectId")))))
            }
        }
        "getPrevSection" -> {
            val sections = packSections(p.need("packId"))
            val index = sections.indexOfFirst { it.str("objectId") == p.need("currentSectionId") }
            JsonObject(mapOf("goTo" to sectionReply(sections.getOrNull(index - 1) ?: throw CloudError(141, "No previous section"))))
        }
        "makeUserUploadS3Image", "makeRecordingS3Object" -> JsonObject(insert("UserUpload",
            complete(p["s3Info"]?.jsonObject ?: throw CloudError(141, "s3Info is required")).filterKeys { it in setOf("url", "key") } + p.filterKeys { it != "s3Info" && it != "id" }))
        else -> throw CloudError(141, "Invalid function: \"$name\"")
    }

    private fun packSections(packId: String) =
        table("SurveySection").filter { it.str("packId") == packId }.sortedBy { it["sectionSequence"]?.jsonPrimitive?.intOrNull ?: 0 }

    /** A section with the questions (each with its seeded "SurveyPack", as an include) and assets its sequenceItems name. */
    private fun sectionReply(section: Map<String, JsonElement>): JsonObject {
        val items = section.arr("sequenceItems").map { it.jsonObject }
        val questionIds = items.flatMap { listOfNotNull(it.str("sectionId")) + it.arr("items").map { id -> id.jsonPrimitive.content } }
        val assetIds = items.mapNotNull { it.str("assetId") }
        val pack = table("SurveyPack").firstOrNull { it.str("objectId") == section.str("packId") }?.let { mapOf("surveyPack" to JsonObject(it)) } ?: emptyMap()
        return JsonObject(mapOf("section" to JsonObject(section),
            "questions" to JsonArray(table("SurveyQuestion").filter { it.str("objectId") in questionIds }.map { JsonObject(it + pack) }),
            "assets" to JsonArray(table("SectionAsset").filter { it.str("objectId") in assetIds }.map(::JsonObject))))
    }
}
