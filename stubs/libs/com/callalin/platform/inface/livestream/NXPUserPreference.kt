// Stand-in: the native livestream client's preference store (see NXPLivestreamAndroid).
package com.callalin.platform.inface.livestream

import android.content.Context

object NXPUserPreference {
    @Volatile
    var context: Context? = null
        private set

    @JvmStatic
    fun initialize(context: Context) {
        this.context = context.applicationContext ?: context
    }
}
