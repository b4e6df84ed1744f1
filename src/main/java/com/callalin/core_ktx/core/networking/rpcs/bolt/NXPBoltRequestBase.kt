/*
 * Builds the shared parts of a Bolt server request: the base URL from the application config, a
 * header map, and a body taken from the subclass's messageBody(). The headers mix device and
 * configuration values with an npparams value, which is made by serializing client parameters to
 * JSON and encrypting them with the inherited cryptoType and the credential's npsn as key. The
 * private mutable credential is shared state: setting npToken swaps in a new credential with the
 * same guid, so later headers and npparams use the new token. Every getter recomputes on each
 * access.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt

import android.os.Build

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.util.CipherUtil
import com.callalin.core.util.NXCrypto.NXCrypto
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.extensions.toHexString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPRequestConfiguration
import com.callalin.core_ktx.core.networking.interfaces.NXPEncryptable
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.utils.NXPDateUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.games.Games

abstract class NXPBoltRequestBase(
    _authRequestCredential: NXPAuthRequestCredential,
    requestConfiguration: NXPRequestConfiguration,
) : NXPRequest, NXPEncryptable, NXPRequestBodyDelegate {
    /**
     * Current credential, read by npToken, cryptoKey and the npsn header, and replaced whole by
     * the npToken setter.
     */
    private var _authRequestCredential: NXPAuthRequestCredential = _authRequestCredential

    // Credential as passed at construction; not updated when npToken changes
    val authRequestCredential: NXPAuthRequestCredential = _authRequestCredential

    /**
     * A null token in the credential reads as an empty string here and in npparams.
     */
    var npToken: String
        get() = _authRequestCredential.npToken.orEmpty()
        set(value) {
            // The new credential keeps only guid and the new token, and later cryptoKey and npsn
            // reads take whatever npsn it reports.
            _authRequestCredential = NXPAuthRequestCredential(
                _authRequestCredential.guid,
                value
            )
        }

    val requestConfiguration: NXPRequestConfiguration = requestConfiguration

    // Client parameters as JSON, encrypted and hex-encoded
    private val npParams: String
        get() {
            val params = mapOf(
                "sdkVer" to "1.6.25",
                "os" to "A",
                "svcID" to requestConfiguration.gid,
                "npToken" to npToken,
                "appVersionNumber" to requestConfiguration.appVersionCode,
                "appId" to requestConfiguration.applicationID,
                "timeZone" to NXPDateUtil.currentTimeZoneOffset,
                "adid" to requestConfiguration.adid,
                "mnc" to requestConfiguration.mnc,
                "mcc" to requestConfiguration.mcc,
                "model" to requestConfiguration.deviceModel,
                "carrierName" to requestConfiguration.carrierName,
                "mk" to NXPApplicationConfigManager.getInstance().getStoreType()
            )

            // The JSON text goes through orEmptyJsonString before its bytes are encrypted.
            val jsonParams = orEmptyJsonString(NXPJsonUtil.toJsonString(params))
            // If encryption returns null, npparams becomes an empty string instead of failing the
            // request.
            return CipherUtil.encrypt(
                jsonParams.toByteArray(),
                cryptoType,
                cryptoKey
            )?.toHexString().orEmpty()
        }

    /**
     * No extra headers by default, and subclasses may override this.
     */
    override val additionalHeaders: Map<String, Any>
        get() = mapOf()

    /**
     * The Bolt server URL is looked up from the config manager on every access.
     */
    override val baseUrl: String
        get() = NXPApplicationConfigManager.getInstance()
            .getServerURL(NXPApplicationConfigInterface.ServerType.Bolt)

    /**
     * The npsn of the current credential serves as the key for encrypting npParams.
     */
    override val cryptoKey: Long
        get() = _authRequestCredential.npsn

    override val headers: Map<String, Any>
        get() = mapOf(
            "npsn" to _authRequestCredential.npsn,
            "x-toy-service-id" to requestConfiguration.gid,
            "acceptLanguage" to requestConfiguration.acceptLanguage,
            "acceptCountry" to requestConfiguration.acceptCountry,
            "initialCountry" to requestConfiguration.initialCountry,
            "deviceCountry" to requestConfiguration.deviceCountry,
            "uuid" to requestConfiguration.uuid,
            "uuid2" to requestConfiguration.uuid2,
            "charset" to "utf-8",
            "x-game-server-code" to Games.getInstance().getGameServerCode().orEmpty(),
            "npparams" to npParams,
            "gaid" to with(requestConfiguration.adid) {
                // An empty adid gives an empty gaid with no hashing. Otherwise gaid is the
                // HMAC-SHA256 hex of the adid, and any exception is logged and turns into an empty
                // gaid, so this step never makes header building throw.
                if (this.isEmpty()) ""
                else runCatching { NXCrypto.encodeHmacSha256ToHexString("YOUR_HMAC_KEY", this) }
                    .onFailure {
                        ToyLog.e(DefaultCategory.COMMON, "Catch exception. message is " + it.message)
                    }
                    .getOrDefault("")
            },
            "appset-scope" to requestConfiguration.appSetScope.toString(),
            "appset-id" to requestConfiguration.appSetID,
            "osVersion" to "Android ${Build.VERSION.RELEASE}",
        )
    /**
     * The body comes from messageBody() and is rebuilt on each access.
     */
    override val requestValues: Map<String, Any>
        get() = messageBody()
    /**
     * No path variables by default, and subclasses may override this.
     */
    override val pathVariable: List<Pair<String, Any>>?
        get() = null
}
