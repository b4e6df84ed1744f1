package com.callalin.core_ktx.core.networking

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * The OkHttp client that all SDK requests share.
 */
object NXPOkHttp {
    private val sharedClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    @JvmStatic
    fun getClient(): OkHttpClient = sharedClient
}
