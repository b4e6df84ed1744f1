package com.callalin.platform.ui.push

import android.content.Context
import android.content.Intent

/** Builds the intent a notification tap opens: the host app's launch activity. */
class NUINotificationIntentBuilder {
    fun getLaunchingIntent(applicationContext: Context): Intent? =
        applicationContext.packageManager.getLaunchIntentForPackage(applicationContext.packageName)
            ?.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
}
