// Stand-in: listener type of the native livestream client (see NXPLivestreamAndroid).
package com.callalin.platform.inface.livestream.listener

fun interface NXPEventListener {
    fun onEvent(eventName: String, body: String)
}
