/*
 * Runs NXPRequest objects over OkHttp, either synchronously on the IO dispatcher or asynchronously
 * with a callback, and also downloads a single bitmap. Both request paths first return a cached
 * response when the request is NXPCacheable and holds one. Otherwise they send the call and retry
 * IO failures up to retryCount extra times by cloning it, because an OkHttp call can run only
 * once. Subclasses supply handleResponse to turn the raw Response into a Result, and successful
 * results are stored through saveCacheIfNeeded. Callback results are delivered on the Main
 * dispatcher.
 */
package com.callalin.core_ktx.core.networking

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.interfaces.NXPCacheable
import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.asOKHttpCall
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

abstract class NXPNetworkManager {

    internal open val deserializeRule: NXPCustomDeserializeField = object : NXPCustomDeserializeField {}

    /**
     * Subclasses read the body here, because both callers close the response as soon as this
     * returns.
     */
    abstract fun <T : NXPResponse> handleResponse(
        response: Response,
        responseType: Class<T>,
        request:NXPRequest
    ): Result<T>

    internal open suspend fun <T : NXPResponse> execute(nxpRequest: NXPRequest,responseType: Class<T>,): Result<T> = withContext(
        Dispatchers.IO
    ) {

        if (nxpRequest is NXPCacheable) {
            // A cached value skips the network entirely; if the cast fails, the entry is removed
            // and the request goes to the network.
            nxpRequest.cachedResponse?.let { cached ->
                runCatching { cached as T }
                    .onSuccess {
                        return@withContext Result.success(it)
                    }
                    .onFailure {
                        nxpRequest.removeCacheResponse()
                        ToyLog.e(DefaultCategory.COMMON,"Cached response type mismatch or error.")
                    }
            }
        }

        var currentCall = nxpRequest.asOKHttpCall()
        var lastError: IOException? = null

        // The range is inclusive, so a retryCount of 2 gives attempts 0, 1 and 2: one first try
        // plus two retries.
        for (attempt in 0..nxpRequest.retryCount) {
            try {
                // use closes the response even if handleResponse throws, and any exception that is
                // not an IOException leaves execute without a retry.
                return@withContext currentCall.execute().use { response ->
                    val result = handleResponse(response, responseType, nxpRequest)
                    if (result.isSuccess) {
                        saveCacheIfNeeded(nxpRequest, result.getOrThrow())
                    }
                    result
                }
            } catch (e: IOException) {
                lastError = e
                val currentTryCount = attempt+1
                ToyLog.e(DefaultCategory.NONE,"### ${nxpRequest::class.java.simpleName} is error occur, start retry($currentTryCount)")
            }
            // A clone is made only when another attempt follows, since an executed call cannot be
            // executed again.
            if (attempt < nxpRequest.retryCount) currentCall = currentCall.clone()
        }
        // lastError holds the latest IOException; the fallback exception applies only when the
        // loop made no attempt, as with a negative retryCount.
        Result.failure(nxpRequest.createConnectionError(lastError ?: IOException("Request failed after all retries.")))
    }

    internal open fun <T : NXPResponse> enqueue(nxpRequest: NXPRequest, responseType: Class<T>, callback: NXPNetworkCallback<T>) {
        val call = nxpRequest.asOKHttpCall()

        if (nxpRequest is NXPCacheable) {
            nxpRequest.cachedResponse?.let{ response ->
                 try {
                    // The cached value goes to the callback on Main, and the return skips
                    // enqueueing the network call.
                    CoroutineScope(Dispatchers.Main).launch {
                        callback.onSuccess(response as T)
                    }
                    return
                 } catch (exception: Exception) {
                     nxpRequest.removeCacheResponse()
                     exception.printStackTrace()
                     ToyLog.e(DefaultCategory.COMMON, Unit.toString())
                 }
            }
        }

        // The same Callback object is enqueued again on each retry, so this counter is shared
        // across attempts: with retryCount 1, the first failure retries and the second reports
        // failure.
        var currentTryCount = 0

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (nxpRequest.retryCount > currentTryCount) {
                    val tryCount = ++currentTryCount
                    ToyLog.e(DefaultCategory.NONE,"### ${nxpRequest::class.java.simpleName} is error occur, start retry($tryCount)")
                    call.clone().enqueue(this)
                } else {
                    CoroutineScope(Dispatchers.Main).launch {
                        callback.onFailure(nxpRequest.createConnectionError(e))
                    }
                }
            }

            // OkHttp calls this for any HTTP status, including error codes; handleResponse decides
            // whether the result is a success.
            override fun onResponse(call: Call, response: Response) {
                val result = handleResponse(response,responseType,nxpRequest)
                // The response is closed before switching to Main, so the result must not read the
                // body later.
                response.close()
                CoroutineScope(Dispatchers.Main).launch {

                    if (result.isSuccess) {
                        val resp = result.getOrThrow()
                        saveCacheIfNeeded(nxpRequest, resp)
                        callback.onSuccess(resp)
                    }

                    result.exceptionOrNull()?.let {
                        callback.onFailure(it as NXPError)
                    }
                }
            }
        })
    }

    /**
     * Requests that are not cacheable, and null responses, are ignored.
     */
    open fun <T : NXPResponse> saveCacheIfNeeded(nxpRequest: NXPRequest, responses: T?) {
        if (nxpRequest is NXPCacheable) {
            responses?.let {
                nxpRequest.saveCacheIfNeeded(responses)
            }
        }
    }

    companion object {
        suspend fun downloadBitmap(url: String): Result<Bitmap?> {
            return try {
                // Each download creates its own client, separate from the calls made by the
                // request methods above.
                val imageDownloadClient = OkHttpClient()

                val request = Request.Builder()
                    .url(url)
                    .build()

                withContext(Dispatchers.IO) {
                    imageDownloadClient.newCall(request).execute().use { response ->

                    if (!response.isSuccessful) {
                        // A non-2xx status becomes an IOException with the HTTP message, which the
                        // outer catch returns as a failure.
                        throw IOException(response.message)
                    }

                    // decodeStream can return null for data it cannot decode, which gives
                    // success(null); only a missing body throws here.
                    response.body?.byteStream()?.use { stream ->
                        Result.success(BitmapFactory.decodeStream(stream))
                    } ?: throw IOException("Bitmap decoding failed")
                    }
                }
            } catch (ioException: IOException) {
                Result.failure(ioException)
            } catch (illegalArgumentException: IllegalArgumentException) {
                // Request.Builder.url throws IllegalArgumentException for a malformed URL.
                Result.failure(illegalArgumentException)
            }
        }
    }
}
