/*
 * Stand-in for the host toolkit's activity tracker (package nexon.gsmtk), which the host game brings and no
 * registry serves. Called members only, written from this project's caller (NexonGSMTKService): it follows the
 * resumed Activity once the host has handed it its Application with track().
 */
package nexon.gsmtk

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ActivityTracker private constructor() : Application.ActivityLifecycleCallbacks {
    @Volatile
    var topActivity: Activity? = null
        private set

    fun track(application: Application) {
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityResumed(activity: Activity) {
        topActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (topActivity === activity) topActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        val instance = ActivityTracker()
    }
}
