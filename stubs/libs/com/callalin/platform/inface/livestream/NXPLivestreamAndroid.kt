// Plain stand-in for the native (JNI) client of the livestream messaging service, which can't
// be had: no connection is made. It keeps the state the SDK drives (configuration, connection,
// auth, subscribed streams, last user status) and answers 1 (success) or 0 (failure) as the
// client does. Messages from the service never arrive here; receive() hands one to the
// registered listener as the client would.
package com.callalin.platform.inface.livestream

import com.callalin.platform.inface.livestream.listener.NXPEventListener
import com.callalin.platform.inface.livestream.listener.NXPSdkTargetListener
import java.util.Collections

object NXPLivestreamAndroid {
    private const val SUCCESS = 1
    private const val FAIL = 0

    @Volatile private var configured = false
    @Volatile private var active = false
    @Volatile var authToken: String? = null
        private set
    @Volatile var country: String? = null
        private set
    @Volatile var locale: String? = null
        private set
    @Volatile var lastUserConnectionStatus: Map<String, Any?>? = null
        private set
    private var eventListener: NXPEventListener? = null
    private var sdkTargetListener: NXPSdkTargetListener? = null

    val subscribedStreams: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())
    val sdkTargetStreams: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())

    private fun result(ok: Boolean) = if (ok) SUCCESS else FAIL

    @JvmStatic
    fun ConfigSetup(serviceId: String, uuid: String, os: String, osType: String, bundleId: String, env: String): Int {
        configured = serviceId.isNotEmpty() && uuid.isNotEmpty() && bundleId.isNotEmpty()
        return result(configured)
    }

    @JvmStatic
    fun SetCountry(country: String) {
        this.country = country
    }

    @JvmStatic
    fun SetLocale(locale: String) {
        this.locale = locale
    }

    @JvmStatic
    fun Connect() {
        active = configured
    }

    @JvmStatic
    fun Disconnect() {
        active = false
    }

    @JvmStatic
    fun IsActive(): Int = result(active)

    @JvmStatic
    fun AttachAuth(type: String, token: String): Int {
        if (!configured) return FAIL
        authToken = token
        return SUCCESS
    }

    @JvmStatic
    fun ClearSubscribeList() {
        subscribedStreams.clear()
    }

    @JvmStatic
    fun SubscribeStream(stream: String): Int = result(active && stream.isNotEmpty() && subscribedStreams.add(stream))

    @JvmStatic
    fun UnsubscribeStream(stream: String): Int = result(active && subscribedStreams.remove(stream))

    @JvmStatic
    fun SubscribeStreamSdkTarget(streamName: String): Int =
        result(configured && streamName.isNotEmpty() && sdkTargetStreams.add(streamName))

    @JvmStatic
    fun NotifyConnectGame(serviceId: String, world: String, channel: String): Int = result(active)

    @JvmStatic
    fun UpdateUserConnectionStatus(
        serviceId: String,
        userId: String,
        gsPid: String,
        world: String,
        osType: Int,
        store: Int,
        country: String,
        additionalProperties: String
    ) {
        lastUserConnectionStatus = linkedMapOf(
            "serviceId" to serviceId, "userId" to userId, "gsPid" to gsPid, "world" to world,
            "osType" to osType, "store" to store, "country" to country, "additionalProperties" to additionalProperties
        )
    }

    @JvmStatic
    fun registerListener(listener: NXPEventListener) {
        eventListener = listener
    }

    @JvmStatic
    fun registerSdkTargetListener(listener: NXPSdkTargetListener) {
        sdkTargetListener = listener
    }

    /** A message of a subscribed stream, as the service would push it. */
    fun receive(eventName: String, body: String) {
        eventListener?.onEvent(eventName, body)
    }
}
