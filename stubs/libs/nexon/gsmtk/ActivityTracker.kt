/*
 * Stand-in for the host toolkit's activity tracker (package nexon.gsmtk), which the host game brings and no
 * registry serves. Called members only, written from this project's caller (NexonGSMTKService): it keeps the
 * host's resumed Activity, registered at app start by its manifest provider Installer.
 */
package nexon.gsmtk

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Bundle
import java.lang.ref.WeakReference

/** Keeps the host's resumed (top) Activity, from which the app-test service is started and stopped. */
class ActivityTracker private constructor() : Application.ActivityLifecycleCallbacks {
    private var top: WeakReference<Activity>? = null

    val topActivity: Activity? get() = top?.get()

    override fun onActivityResumed(activity: Activity) {
        top = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (top?.get() === activity) top = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    /** Registers the tracker when the host app starts (declared in the manifest). */
    class Installer : ContentProvider() {
        override fun onCreate(): Boolean {
            (context?.applicationContext as? Application)?.registerActivityLifecycleCallbacks(instance)
            return true
        }

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }

    companion object {
        val instance = ActivityTracker()
    }
}
