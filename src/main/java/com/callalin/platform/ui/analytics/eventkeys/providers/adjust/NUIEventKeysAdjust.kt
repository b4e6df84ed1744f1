/*
 * Sends analytics events and purchases to the Adjust SDK. initializeEventKeys reads the app token
 * from NUIEventKeysKeyLoader, so key loading must happen first. It then starts the SDK and
 * registers lifecycle callbacks that forward resume and pause and save the user id and debug flag
 * into the activity Bundle. trackingEvent maps an event title to its Adjust key, sends "PURCHASE"
 * through trackingPurchase as revenue, and tags every event with the user id when one is set.
 */
package com.callalin.platform.ui.analytics.eventkeys.providers.adjust

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustDeeplink
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter
import com.callalin.core.android.NXPActivityLifecycleCallbackManager
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.util.NXApplicationUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.analytics.eventkeys.core.NUIEventKeysKeyLoader
import com.callalin.platform.ui.analytics.eventkeys.providers.NUIEventKeysProvider

/**
 * EventKeys 분석 플랫폼의 Adjust 연동을 위한 구현체입니다.
 * */
internal object NUIEventKeysAdjust : NUIEventKeysProvider() {

    /**
     * While this is empty, no uid callback parameter is sent. setUserID ignores empty ids, so a
     * set id can only be replaced by another non-empty one.
     */
    private var userID: String = ""
    private var useDebugMode = false

    override fun trackingEvent(
        applicationContext: Context,
        eventTitle: String,
        parameters: Map<String, Any>
    ) {
        // Events sent before initialization are dropped, not queued.
        if (isInitialized.not()) {
            ToyLog.dd("[Adjust] trackingEvent failed : initializeEventKeys required.")
            return
        }
        // "adjustKey" picks the Adjust field of the matching entry. Titles with no key are
        // dropped.
        val eventKey = NUIEventKeysKeyLoader.getEventKey(eventTitle, "adjustKey")
        if (eventKey.isNullOrBlank()) {
            ToyLog.dd("[Adjust] trackingEvent failed : eventKey is empty.")
            return
        }
        // The resolved Adjust key is passed on, not the title, so the purchase path never looks up
        // keys itself.
        if (eventTitle == "PURCHASE") {
            trackingPurchase(applicationContext, eventKey, parameters)
        } else {
            val adjustEvent = AdjustEvent(eventKey)
            // EventKeys 내부적으로 사용하는 Adjust Callback Parameter
            if (userID.isNotEmpty()) adjustEvent.addCallbackParameter(ADJUST_UID, userID)
            // Only String, Number and Boolean values are sent. For example, {"level": 3, "tags":
            // [..]} sends only level="3".
            for ((key, value) in parameters) {
                // Adjust Callback Parameter
                when (value) {
                    is String, is Number, is Boolean -> {
                        adjustEvent.addCallbackParameter(key, value.toString())
                    }
                }
            }
            ToyLog.dd("[Adjust] tracking event - eventKey : $eventKey, parameters :\n$parameters")
            Adjust.trackEvent(adjustEvent)
        }
    }

    override fun trackingPurchase(
        applicationContext: Context,
        eventKey: String,
        parameters: Map<String, Any>
    ) {
        // A purchase that lacks either key is dropped without a log line.
        if (!parameters.containsKey("value") || !parameters.containsKey("currency")) {
            return
        }
        val adjustEvent = AdjustEvent(eventKey)
        if (userID.isNotEmpty()) adjustEvent.addCallbackParameter(ADJUST_UID, userID)
        // The value may be a String or a Number. "4.99" becomes 4.99, and unparsable input becomes
        // 0.0 revenue.
        adjustEvent.setRevenue(
            getDoublePurchaseValue(parameters.getValue("value")),
            parameters["currency"].toString()
        )
        // The revenue keys are removed so they are not sent twice. Unlike trackingEvent, every
        // other value is sent through toString, whatever its type.
        val filteredParameters = parameters.filterNot { it.key == "value" || it.key == "currency" }
        for ((key, value) in filteredParameters) {
            // Adjust Callback Parameter
            adjustEvent.addCallbackParameter(key, value.toString())
        }
        ToyLog.dd("[Adjust] tracking event - eventKey : $eventKey, parameters :\n$parameters")
        Adjust.trackEvent(adjustEvent)
    }

    override fun initializeEventKeys(applicationContext: Context) {
        // A later call does nothing after success. A failed call leaves the flag false, so it can
        // be retried.
        if (isInitialized) {
            return
        }
        val appToken = NUIEventKeysKeyLoader.getAdjustAppToken()

        if (appToken.isNullOrBlank()) {
            ToyLog.dd("[Adjust] initializeEventKeys failed : appToken is empty.")
            return
        }

        // The app config flag picks the sandbox environment and verbose logging.
        useDebugMode = NXPApplicationConfigManager.getInstance().getNexonEventKeysDebugMode()
        ToyLog.dd("[Adjust] use debug : $useDebugMode")

        val environment = if (useDebugMode) "sandbox" else "production"
        val adjustConfig = AdjustConfig(applicationContext, appToken, environment)

        if (useDebugMode) {
            adjustConfig.setLogLevel(LogLevel.VERBOSE)
        }

        // The Facebook app id is read from the manifest meta-data.
        adjustConfig.setFbAppId(
            NXApplicationUtil.getAppMetaDataTypeString(
                applicationContext,
                "com.facebook.sdk.ApplicationId"
            )
        )
        Adjust.initSdk(adjustConfig)
        isInitialized = true
        ToyLog.dd("[Adjust] initializeEventKeys success.")

        // Adjust.onResume is called directly because the activity already on screen may have
        // resumed before these callbacks were registered.
        NXPActivityLifecycleCallbackManager.getInstance()
            .addActivityLifecycleCallbacks(lifeCycleCallbackAdapter)
        Adjust.onResume()
    }

    override fun deepLink(applicationContext: Context, intent: Intent?) {
        // Only an intent that carries a data URI is processed. A null intent does nothing.
        intent?.data?.let {
            ToyLog.dd("[Adjust] Deeplink : $it")
            Adjust.processDeeplink(AdjustDeeplink(it), applicationContext)
        }
    }

    override fun setUserID(applicationContext: Context, userID: String) {
        if (userID.isNotEmpty()) this.userID = userID
    }

    private val lifeCycleCallbackAdapter = object : NXPActivityLifecycleCallbackAdapter() {
        override fun onActivityDestroyed(activity: Activity) {
            // Stays registered for the life of the process, since setup runs only once.
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // The user id is restored only if none is set yet. The debug flag is always
            // overwritten, and it reads false when the key is absent.
            savedInstanceState?.let {
                if (userID.isEmpty()) userID = it.getString(ADJUST_UID) ?: ""
                useDebugMode = it.getBoolean(ADJUST_DEBUG_MODE)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            if (isInitialized) {
                Adjust.onResume()
            }
        }

        override fun onActivityPaused(activity: Activity) {
            if (isInitialized) {
                Adjust.onPause()
            }
        }

        // This pairs with onActivityCreated so that both values survive the activity being
        // recreated.
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            outState.putString(ADJUST_UID, userID)
            outState.putBoolean(ADJUST_DEBUG_MODE, useDebugMode)
        }
    }

    /**
     * The same key names the Bundle entry and the Adjust callback parameter.
     */
    private const val ADJUST_UID = "uid"
    private const val ADJUST_DEBUG_MODE = "debugMode"
}
