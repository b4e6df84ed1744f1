@file:JvmName("NXPEncryptableKt")

package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core.util.CipherUtil
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.utils.NXPJsonUtil

/**
 * 데이터를 JSON 문자열로 변환한 뒤 구현체의 암호화 방식과 키로 암호화
 * */
fun NXPEncryptable.encryptData(data: Map<String, Any>): ByteArray {
    // This is the same serialization as the plain body in getRequestBody, so only the encryption
    // step differs.
    val bytes = NXPJsonUtil.toJsonString(data).orEmptyJsonString().toByteArray(Charsets.UTF_8)
    return CipherUtil.encrypt(bytes, this.cryptoType, this.cryptoKey)
}
