/*
 * Turns an NXPRequest into an unexecuted OkHttp Call. The URL is baseUrl + path + query string,
 * and a body is built only for methods OkHttp permits one on. Because the query string is built
 * only when no body is permitted, requestValues always go to exactly one of the two.
 * getRequestBody JSON-encodes requestValues and encrypts them when the request is also
 * NXPEncryptable. Headers merge the request's own maps with session, app config and game values,
 * and assembledPaths separately joins pathVariable pairs into a slash path.
 */
@file:JvmName("NXPRequestKt")

package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.NXPOkHttp
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.games.Games
import java.net.URLEncoder
import okhttp3.Call
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.http.HttpMethod

/**
 * OkHttp's method() throws IllegalArgumentException for POST, PUT or PATCH with a null body, so
 * those requests need non-null requestValues; GET and HEAD always pass null.
 */
fun NXPRequest.asOKHttpCall(): Call {
    val assembledUrl = this.baseUrl +
            this.path +
            this.assembledParameters()

    /**Request Builder 조립*/
    val builder = Request.Builder()
        .url(assembledUrl)
        .method(this.httpMethod.name,
            if (HttpMethod.permitsRequestBody(this.httpMethod.name)) getRequestBody()?.toRequestBody() else null)

    // Values of any type become header strings through toString().
    val combinedHeaders = combineHeaders()
    combinedHeaders.forEach { (key, value) ->
        builder.addHeader(key, value.toString())
    }

    // The Call is only created here; the caller decides whether to execute or enqueue it.
    val call = NXPOkHttp.getClient().newCall(builder.build())

    /** 디버깅 로그 정의 */
    ToyLog.dd("### ${this::class.simpleName} : \n" +
            "${this.httpMethod} $assembledUrl\n" +
            "header:${NXPJsonUtil.toJsonString(combinedHeaders)}\n" +
            when (this.httpMethod == NXPHttpMethod.POST || this.httpMethod == NXPHttpMethod.PUT ||
                this.httpMethod == NXPHttpMethod.PATCH || this.httpMethod == NXPHttpMethod.DELETE) {
                // Only these four methods log a body, and it shows the plain requestValues JSON,
                // not the possibly encrypted bytes actually sent.
                true -> {
                    "body: ${NXPJsonUtil.toJsonString(this.requestValues)}"
                }
                else -> {
                    ""
                }
            })
    return call
}

/**
 * Later puts win. additionalHeaders override headers, then Content-Type, the id headers and
 * User-Agent override both; gid and guid only fill in what the request did not set.
 */
private fun NXPRequest.combineHeaders():Map<String, Any> {
    val combinedHeaders = mutableMapOf<String, Any>()
    combinedHeaders.putAll(this.headers)
    this.additionalHeaders?.let {
        combinedHeaders.putAll(it)
    }
    // A Content-Type from headers or additionalHeaders is always replaced by contentType.
    combinedHeaders.put("Content-Type", this.contentType)

    val common = Games.getInstance()
    val credential = NXToySessionManager.getInstance().authRequestCredential
    val gid = NXPApplicationConfigManager.getInstance().serviceId

    // putIfAbsent lets a gid set by the request win over the configured serviceId.
    combinedHeaders.putIfAbsent("gid", gid)
    combinedHeaders.putIfAbsent("guid", credential.guid ?: "")
    // Nulls become empty strings, so these four headers are always present.
    combinedHeaders.put("gsid",common.nxcmdServerID ?: "")
    combinedHeaders.put("gcid", common.characterID ?: "")
    combinedHeaders.put("world_id", common.worldID ?: "")
    combinedHeaders.put("channel_id", common.channelID ?: "")

    combinedHeaders.put("User-Agent",
        "${NXToyCommonPreferenceController.getInstance().userAgent} okhttp/4.10.0")

    // Returns a read-only copy, so callers cannot change the builder's source map.
    return combinedHeaders.toMap()
}

fun NXPRequest.assembledParameters():String {
    var assembledQueryParameters = ""

    // Any method other than GET or HEAD carries requestValues in the body, so the URL gets no
    // query.
    if (HttpMethod.permitsRequestBody(this.httpMethod.name)) {
        ToyLog.dd("${this::class.simpleName}(${this.httpMethod.name}) does not require url parameters")
        return assembledQueryParameters
    }

    // Each entry is sent as "key=value" in map order, both percent-encoded. For example, {a=1,
    // b=x y} gives "?a=1&b=x+y". Null or empty values give "".
    this.requestValues?.entries?.iterator()?.withIndex()?.forEach { (index, entry) ->
        val prefix = if (index == 0) "?" else "&"
        assembledQueryParameters += prefix + URLEncoder.encode(entry.key, "UTF-8") + "=" +
            URLEncoder.encode(entry.value.toString(), "UTF-8")
    }

    return assembledQueryParameters
}

fun NXPRequest.assembledPaths():String {
    var assembledPath = ""
    // Pairs are joined with no leading or trailing slash, e.g. [(a,1),(b,2)] gives "a/1/b/2"; a
    // null or empty list gives "".
    this.pathVariable?.forEachIndexed { index, variable ->
        val prefix = if (index == this.pathVariable!!.size - 1){
            "${variable.first}/${variable.second}"
        } else {
            "${variable.first}/${variable.second}/"
        }
        assembledPath += prefix
    }
    return assembledPath
}

fun NXPRequest.getRequestBody():ByteArray? {
    // No requestValues means no body, which the caller passes to OkHttp as null.
    val requestValue = this.requestValues ?: return null

    // For example, {id=3} becomes the UTF-8 bytes of its JSON string, then is passed through
    // CipherUtil when the request is NXPEncryptable.
    return when (this is NXPEncryptable) {
        true -> (this as NXPEncryptable).encryptData(requestValue)
        else -> NXPJsonUtil.toJsonString(requestValue).orEmptyJsonString().toByteArray(Charsets.UTF_8)
    }
}
