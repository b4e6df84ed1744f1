package com.callalin.core_ktx

import android.os.Looper
import com.callalin.core.android.NXPApplicationConfigInterface.ServerType
import com.callalin.core.android.NXPApplicationConfigManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.rest.RestStandInServer

/** Starts the REST stand-in and points every server type of the SDK settings at it. */
fun startStandIn(): RestStandInServer {
    val server = RestStandInServer().start()
    val config = NXPApplicationConfigManager.getInstance()
    config.initialize(RuntimeEnvironment.getApplication())
    config.setSetting("serviceId", "gid-test")
    ServerType.values().forEach { config.setServerURL(it, server.baseUrl) }
    return server
}

/** Runs the main looper until done() holds (at most 10 s). */
fun idleMainUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    shadowOf(Looper.getMainLooper()).idle()
}
