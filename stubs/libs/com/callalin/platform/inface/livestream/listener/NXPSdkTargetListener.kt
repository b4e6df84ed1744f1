// Stand-in: listener type of the native livestream client (see NXPLivestreamAndroid).
package com.callalin.platform.inface.livestream.listener

fun interface NXPSdkTargetListener {
    fun onEvent(sdkName: String, body: String)
}
