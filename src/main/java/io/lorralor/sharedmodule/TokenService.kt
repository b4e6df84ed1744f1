package io.lorralor.sharedmodule

import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Signs a payload for the app-test token: "<clientKey>.<payload>.<HMAC-SHA256 of payload>",
 * each part base64url without padding.
 */
@OptIn(ExperimentalUnsignedTypes::class)
object TokenService {
    fun createToken(data: UByteArray, secret: UByteArray, clientKey: UByteArray): String? {
        if (secret.isEmpty()) return null
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(secret.asByteArray(), "HmacSHA256"))
        val signature = mac.doFinal(data.asByteArray())
        val enc = Base64.getUrlEncoder().withoutPadding()
        return listOf(clientKey.asByteArray(), data.asByteArray(), signature).joinToString(".") { enc.encodeToString(it) }
    }
}
