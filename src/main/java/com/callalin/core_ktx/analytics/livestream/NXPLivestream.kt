/*
 * Bridges a native livestream client to the app's session, process lifecycle and game state, and
 * does so only after initialize has enabled it. Once enabled, observers react to logins, logouts,
 * token changes, foreground and background transitions, and game identifier changes. They attach
 * auth tokens, connect or disconnect, and report a user connection status. Native events are
 * passed on the main thread to Kotlin callbacks stored by key. A single uniquely named WorkManager
 * request is scheduled while a token is attached, and the keep flag is reset whenever that request
 * is started or cancelled.
 */
package com.callalin.core_ktx.analytics.livestream

import android.content.Context
import android.os.Build
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.android.NXPProcessLifecycleCallbackManager
import com.callalin.core.android.NXPProcessLifecycleObserver
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.util.NXPackageUtil
import com.callalin.core_ktx.analytics.livestream.model.NXPUserConnectionStatus
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.games.GameIdentifiers
import com.callalin.platform.games.GameIdentifiersObserver
import com.callalin.platform.games.Games
import com.callalin.platform.inface.livestream.NXPLivestreamAndroid
import com.callalin.platform.inface.livestream.NXPUserPreference
import com.callalin.platform.inface.livestream.listener.NXPEventListener
import com.callalin.platform.inface.livestream.listener.NXPSdkTargetListener
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@ExcludeFromDocs
object NXPLivestream {
  /**
   * Unique work name, so enqueuing with REPLACE always leaves at most one pending keep request.
   */
  private const val UNIQUE_CONNECTION_KEEP_WORKER = "unique_long_term_connection_keep_worker"
  private const val LS_AUTH_TYPE_NP_TOKEN = "np_token"
  private const val OS_TYPE_ANDROID = 1
  /**
   * Native return codes: results from ConfigSetup, AttachAuth and IsActive are compared against
   * these two values.
   */
  private const val LS_FAIL = 0
  private const val LS_SUCCESS = 1

  /**
   * Set only by initialize when the feature is enabled, so the worker helpers check isInitialized
   * before using it.
   */
  internal lateinit var applicationContext: Context

  /**
   * Master switch: until the IO coroutine in initialize sets it, connect, auth, subscribe and
   * status calls do nothing or return 0.
   */
  private var useIM = false
  private var userId = ""
  /**
   * Last token that AttachAuth accepted; the observers compare against it so they reattach only
   * when the session token differs.
   */
  private var npToken = ""
  /**
   * Callbacks are keyed, so registering under an existing key replaces the earlier callback
   * instead of adding a second one.
   */
  private val eventListenerMap = mutableMapOf<String, (String, String) -> Unit>()
  private val sdkTargetListenerMap = mutableMapOf<String, (String, String) -> Unit>()
  private var isLongTermConnectionKeep = false

  /**
   * An "sdk::error" event triggers a reconnect on the calling thread and is not passed to
   * registered callbacks; every other event is dispatched on the main thread.
   */
  internal val eventListener = NXPEventListener { eventName, body ->
    when (eventName) {
      "sdk::error" -> {
        disconnect()
        connect()
      }
      else -> CoroutineScope(Dispatchers.Main).launch {
        // Iterates a snapshot, so a callback can register or remove keys while dispatch is running
        // without breaking the loop.
        eventListenerMap.values.toList().forEach {
          it.invoke(eventName, body)
        }
      }
    }
  }

  internal val sdkTargetListener = NXPSdkTargetListener { sdkName, body ->
    CoroutineScope(Dispatchers.Main).launch {
      sdkTargetListenerMap.values.toList().forEach {
        it.invoke(sdkName, body)
      }
    }
  }

  internal val processLifecycleObserver = object : NXPProcessLifecycleObserver() {
    override fun onPause() {
      ToyLog.dd("Livestream processLifecycleObserver : onPause")
      // Disconnects only when the native side reports it is active, and cancels the keep worker
      // first, which also resets the keep flag.
      if (useIM && NXPLivestreamAndroid.IsActive() == LS_SUCCESS) {
        cancelLongTermConnectionKeepWorker()
        disconnect()
      }
    }

    override fun onResume() {
      ToyLog.dd("Livestream processLifecycleObserver : onResume")
      // Reconnects only when inactive, then reschedules the keep worker; with no valid session,
      // scheduling stops after resetting the flag.
      if (useIM && NXPLivestreamAndroid.IsActive() == LS_FAIL) {
        connect()
        startLongTermConnectionKeepWorker()
      }
    }
  }

  internal val sessionObserver = object : NXPToySessionObserver {
    override fun onChange(session: NXToySession?) {
      // Logout path: drop the old subscriptions, forget the user, attach an empty token and stop
      // the keep worker. The empty token never schedules a new worker.
      if (session == null) {
        NXPLivestreamAndroid.ClearSubscribeList()
        userId = ""
        authenticationToken("")
        cancelLongTermConnectionKeepWorker()
        return
      }
      // A different user means the stream subscriptions belong to someone else, so they are
      // cleared before the id is replaced.
      if (userId != session.userId) {
        NXPLivestreamAndroid.ClearSubscribeList()
        userId = session.userId
      }
      if (npToken != session.nptoken) {
        authenticationToken(session.nptoken)
      }

      updateUserConnectionStatus()
    }

    // Unlike onChange, this path does not check for a user switch; it only refreshes the token and
    // reports status.
    override fun onUpdate(session: NXToySession) {
      if (npToken != session.nptoken) {
        authenticationToken(session.nptoken)
      }
      updateUserConnectionStatus()
    }
  }

  internal val gameIdentifiers = GameIdentifiersObserver {
    updateUserConnectionStatus(it)
  }

  /**
   * Runs on the IO dispatcher and always invokes runnable on the main thread afterwards, even when
   * disabled or when config setup fails.
   */
  fun initialize(
    applicationContext: Context,
    isEnabled: Boolean,
    countryCode: String,
    localeCode: String,
    runnable: Runnable
  ) {
    CoroutineScope(Dispatchers.IO).launch {
      useIM = isEnabled
      if (useIM) {
        NXPLivestream.applicationContext = applicationContext
        NXPProcessLifecycleCallbackManager.getInstance()
          .addProcessLifecycleObserver(processLifecycleObserver)
        NXToySessionManager.getInstance().addToySessionObserver(sessionObserver)
        Games.getInstance().addGameIdentifiersChangeObserver(gameIdentifiers)

        NXPUserPreference.initialize(applicationContext)
        NXPLivestreamAndroid.registerListener(eventListener)
        NXPLivestreamAndroid.registerSdkTargetListener(sdkTargetListener)
        // On config failure the observers and listeners stay registered, but no connection or auth
        // is attempted.
        if (LS_SUCCESS != configSetup(applicationContext, countryCode, localeCode)) {
          ToyLog.dd("Fail to livestream config setup.")
        } else {
          connect()
          // Attaches an empty token right after connecting; a non-empty token arrives later
          // through the session observer.
          authenticationToken("")
        }
      }
      withContext(Dispatchers.Main) {
        runnable.run()
      }
    }
  }

  /** Country 정보를 설정합니다. (서비스 디폴트 설정 모듈) */
  internal fun configSetup(context: Context, country: String, locale: String): Int {
    val serviceId = NXPApplicationConfigManager.getInstance().serviceId
    // Hyphens are stripped and letters uppercased, e.g. "ab-12-cd" becomes "AB12CD".
    val uuid = NXToyCommonPreferenceController.getInstance().uuid.replace("-", "").uppercase()
    val os = "android"
    val osType = "mobile"
    val bundleId = NXPackageUtil.getApplicationId(context)
    // Any environment other than Live, including unknown ones, is reported as "test".
    val env = when (NXPApplicationConfigManager.getInstance().serverEnvironment) {
      NXPApplicationConfigInterface.ServerEnvironment.Live -> "live"
      else -> "test"
    }

    // Country and locale are applied whatever ConfigSetup returns, and its result is passed back
    // unchanged.
    return NXPLivestreamAndroid.ConfigSetup(
      serviceId,
      uuid,
      os,
      osType,
      bundleId,
      env
    ).also {
      NXPLivestreamAndroid.SetCountry(country)
      NXPLivestreamAndroid.SetLocale(locale)
    }
  }

  /** Connect */
  internal fun connect() {
    if (useIM) {
      NXPLivestreamAndroid.Connect()
    }
  }

  /** Disconnect */
  private fun disconnect() {
    if (useIM) {
      NXPLivestreamAndroid.Disconnect()
    }
  }

  /** Authentication */
  internal fun authenticationToken(token: String) {
    // npToken changes only when AttachAuth succeeds, so a rejected token still differs from the
    // session token and is retried on the next session callback.
    if (useIM) {
      if (LS_SUCCESS == NXPLivestreamAndroid.AttachAuth(
          LS_AUTH_TYPE_NP_TOKEN,
          token
        )
      ) {
        if (token.isNotEmpty()) {
          startLongTermConnectionKeepWorker()
        }

        npToken = token
      }
    }
  }

  /** Event listener를 등록합니다.*/
  fun registerEvent(key: String, listener: ((String, String) -> Unit)?) {
    // A null listener removes an existing key; a null listener for an unknown key does nothing; a
    // non-null listener adds or replaces.
    if (eventListenerMap.contains(key)) {
      listener?.let {
        eventListenerMap[key] = listener
      } ?: kotlin.run {
        eventListenerMap.remove(key)
      }
    } else {
      listener?.let {
        eventListenerMap[key] = listener
      }
    }
  }

  /** SDK Target Listener를 등록합니다.*/
  fun registerSdkTargetEvent(key: String, listener: ((String, String) -> Unit)?) {
    // Same add, replace and remove rules as registerEvent, applied to the SDK target callbacks.
    if (sdkTargetListenerMap.contains(key)) {
      listener?.let {
        sdkTargetListenerMap[key] = listener
      } ?: kotlin.run {
        sdkTargetListenerMap.remove(key)
      }
    } else {
      listener?.let {
        sdkTargetListenerMap[key] = listener
      }
    }
  }

  /** subscribe details  */
  fun subscribe(body: String): Int {
    if (useIM) {
      // Returns 0 (LS_FAIL) when disabled or not active; otherwise it returns the native result as
      // is.
      if (NXPLivestreamAndroid.IsActive() == 0) {
        return 0
      }

      return NXPLivestreamAndroid.SubscribeStream(body).also {
        ToyLog.dd("SubscribeLivestream result : $it")
      }
    }

    return 0
  }

  /** SDK Target Stream subscribe */
  fun subscribeSdkTarget(streamName: String): Int {
    // Unlike subscribe, this does not check IsActive, so the native call is made even while
    // disconnected.
    if (!useIM) {
      return 0
    }

    return NXPLivestreamAndroid.SubscribeStreamSdkTarget(streamName).also {
      ToyLog.dd("SubscribeStreamSdkTarget result : $it")
    }
  }

  /** Unsubscribe details  */
  fun unsubscribe(body: String): Int {
    if (useIM) {
      if (NXPLivestreamAndroid.IsActive() == 0) {
        return 0
      }

      return NXPLivestreamAndroid.UnsubscribeStream(body).also {
        ToyLog.dd("UnsubscribeLivestream result : $it")
      }
    }

    return 0
  }

  /** Connect to Game  */
  fun notifyConnectGame(worldID: String, channelID: String): Int {
    // Returns 0 when disabled or inactive; otherwise it sends the configured serviceId with the
    // given world and channel.
    if (!useIM || NXPLivestreamAndroid.IsActive() == 0) {
      return 0
    }

    val serviceId = NXPApplicationConfigManager.getInstance().serviceId
    return NXPLivestreamAndroid.NotifyConnectGame(serviceId, worldID, channelID).also {
      ToyLog.dd("NotifyConnectGame result : $it")
    }
  }

  /** Update connection status  */
  private fun updateUserConnectionStatus(gameIdentifiers: GameIdentifiers = Games.getInstance()) {
    if (useIM) {
      // Nothing is reported when there is no valid session, even if useIM is set.
      val session = NXToySessionManager.getInstance().validSession

      session?.let {
        val additionalProperties = NXPUserConnectionStatus(
          instanceId = ToyLog.getInstanceId(),
          isLongTermConnectionKeep = isLongTermConnectionKeep.toInt(),
          userIdentifier = gameIdentifiers.characterID.orEmpty(),
          serverId = gameIdentifiers.nxcmdServerID.orEmpty(),
          channelId = gameIdentifiers.channelID.orEmpty(),
          osVersion = "Android ${Build.VERSION.RELEASE}",
          usecId = it.serverMemType,
          toyId = it.memId.orEmpty(),
          deviceCountryCode = NXPDevice.getCountry().countryCode,
          deviceLocale = NXPDevice.getLocale().localeCode,
          applicationId = NXPApplicationConfigManager.getInstance().serviceId,
          advertiseId = NXToyCommonPreferenceController.getInstance().advertisingId,
          deviceUUID = NXPDevice.uuid,
          deviceIdfv = NXPDevice.uuid2,
          trackingAuthorizationStatus = ""
        )
        ToyLog.dd(
          "[UpdateUserConnectionStatus: ${additionalProperties.gsPid}]" +
          "\n - UserID : ${it.userId}" +
          "\n - AdditionalProperties: $additionalProperties"
        )
        // gsPid carries the session's nptoken, and the store name is mapped to a numeric id
        // through Market.
        NXPLivestreamAndroid.UpdateUserConnectionStatus(
          serviceId = NXPApplicationConfigManager.getInstance().serviceId,
          userId = it.userId,
          gsPid = it.nptoken,
          world = gameIdentifiers.worldID.orEmpty(),
          osType = OS_TYPE_ANDROID,
          store = Market.valueOrDefault(NXPApplicationConfigManager.getInstance().storeType).id,
          country = it.signUpCountry.orEmpty(),
          additionalProperties = NXPJsonUtil.toJsonString(additionalProperties).orEmptyJsonString()
        )
      }
    }
  }

  /**
   * cancel long-term connection keep work request.
   */
  private fun cancelLongTermConnectionKeepWorker() {
    // Clearing the flag here sends no status report, because setLongTermConnectionKeep reports
    // only when the value becomes true.
    if (!::applicationContext.isInitialized) {
      ToyLog.dd("The context is not initialized.")
      return
    }

    setLongTermConnectionKeep(false)
    ToyLog.dd("Cancel long-term connection keep worker.")
    WorkManager
      .getInstance(applicationContext)
      .cancelUniqueWork(UNIQUE_CONNECTION_KEEP_WORKER)
  }

  /**
   * start long-term connection keep work request.
   */
  private fun startLongTermConnectionKeepWorker() {
    if (!::applicationContext.isInitialized) {
      ToyLog.dd("The context is not initialized.")
      return
    }

    // The flag is reset before scheduling and stays false until something calls
    // setLongTermConnectionKeep(true).
    setLongTermConnectionKeep(false)
    if (NXToySessionManager.getInstance().validSession == null) {
      return
    }

    // Delay is 24 hours on Live and 1 hour in any other environment.
    val longTermConnectionKeepTimeInHour =
      if (NXPApplicationConfigManager.getInstance().serverEnvironment ==
        NXPApplicationConfigInterface.ServerEnvironment.Live
      ) 24L else 1L
    ToyLog.dd("Start long-term connection keep worker.")
    OneTimeWorkRequest
      .Builder(NXPLongTermConnectionKeepWorker::class.java)
      .setInitialDelay(longTermConnectionKeepTimeInHour, TimeUnit.HOURS)
      .build()
      .let {
        WorkManager
          .getInstance(applicationContext)
          .enqueueUniqueWork(
            UNIQUE_CONNECTION_KEEP_WORKER,
            ExistingWorkPolicy.REPLACE,
            it
          )
      }
  }

  fun isLongTermConnectionKeep() = isLongTermConnectionKeep

  /**
   * Only a transition to true pushes an updated connection status; setting false just stores the
   * value.
   */
  fun setLongTermConnectionKeep(value: Boolean) {
    isLongTermConnectionKeep = value
    if (isLongTermConnectionKeep) {
      updateUserConnectionStatus()
    }
  }

  /**
   * Store identifiers sent with the user connection status.
   * Unknown store types fall back to GOOGLE.
   */
  private enum class Market(val id: Int) {
    GOOGLE(1),
    ONE(3),
    SAMSUNG(5);

    companion object {
      fun valueOrDefault(marketName: String?): Market {
        // Matching ignores case, e.g. "samsung" gives SAMSUNG with id 5, while null or an unlisted
        // name gives GOOGLE with id 1.
        return values().firstOrNull {
          it.name.equals(marketName, true)
        } ?: GOOGLE
      }
    }
  }
}

/**
 * Converts the keep flag to the 1 or 0 value that the connection status model stores.
 */
internal fun Boolean.toInt(): Int = if (this) 1 else 0
