/*
 * Sets up and controls the SDK's runtime through a Koin container. init starts Koin with a base
 * module holding the Application, Context and config. When the config enables the SDK, init also
 * loads a second module of stores, clients, link components, trackers and task workers, and may
 * start tracking. enableSDK and disableSDK flip an atomic flag and load or unload that second
 * module, and the tracking calls and status properties resolve their components from it. init must
 * run before any other member, because every member reads the lateinit koin.
 */
package co.ab180.airbridge

import android.app.Application
import android.content.Context
import co.ab180.airbridge.internal.AirbridgeLogger
import co.ab180.airbridge.internal.AppInfoProvider
import co.ab180.airbridge.internal.AppLifecycleObserver
import co.ab180.airbridge.internal.DefaultAppInfoProvider
import co.ab180.airbridge.internal.DefaultDeviceInfoProvider
import co.ab180.airbridge.internal.DefaultEnvironmentProvider
import co.ab180.airbridge.internal.DefaultLogCollector
import co.ab180.airbridge.internal.DefaultSessionTracker
import co.ab180.airbridge.internal.DefaultTrackingController
import co.ab180.airbridge.internal.DeviceInfoProvider
import co.ab180.airbridge.internal.EnvironmentProvider
import co.ab180.airbridge.internal.LogCollector
import co.ab180.airbridge.internal.SessionTracker
import co.ab180.airbridge.internal.TrackingController
import co.ab180.airbridge.internal.api.ApiClient
import co.ab180.airbridge.internal.api.DefaultApiClient
import co.ab180.airbridge.internal.api.DefaultHttpClient
import co.ab180.airbridge.internal.api.HttpClient
import co.ab180.airbridge.internal.data.database.DatabaseEventStore
import co.ab180.airbridge.internal.data.database.EventDatabaseHelper
import co.ab180.airbridge.internal.data.database.EventStore
import co.ab180.airbridge.internal.data.store.DefaultKeyValueStore
import co.ab180.airbridge.internal.data.store.KeyValueStore
import co.ab180.airbridge.internal.link.CustomDomainMatcher
import co.ab180.airbridge.internal.link.DefaultLinkHandler
import co.ab180.airbridge.internal.link.DefaultLinkParser
import co.ab180.airbridge.internal.link.DefaultLinkResolver
import co.ab180.airbridge.internal.link.LinkHandler
import co.ab180.airbridge.internal.link.LinkParser
import co.ab180.airbridge.internal.link.LinkResolver
import co.ab180.airbridge.internal.referrer.InstallReferrer
import co.ab180.airbridge.internal.signature.SdkSignature
import co.ab180.airbridge.internal.task.DefaultTaskQueue
import co.ab180.airbridge.internal.task.DefaultTaskRunner
import co.ab180.airbridge.internal.task.TaskQueue
import co.ab180.airbridge.internal.task.TaskRunner
import co.ab180.dependencies.org.koin.core.Koin
import co.ab180.dependencies.org.koin.core.context.loadKoinModules
import co.ab180.dependencies.org.koin.core.context.startKoin
import co.ab180.dependencies.org.koin.core.context.unloadKoinModules
import co.ab180.dependencies.org.koin.core.module.Module
import co.ab180.dependencies.org.koin.dsl.binds
import co.ab180.dependencies.org.koin.dsl.module
import java.io.Closeable
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Enable and disable checks and the one-time startup use getAndSet on atomics, so each test and
 * update happens as a single step.
 */
class AirbridgeInstance : AirbridgeInterface {
    /**
     * Assigned by init; reading it earlier throws UninitializedPropertyAccessException, and every
     * member below reads it.
     */
    lateinit var koin: Koin
        private set

    private val sdkEnabled = AtomicBoolean(false)
    /**
     * Guards initializeCoreComponents so its startup work runs once per instance, even when the
     * module is loaded again after a disable and re-enable.
     */
    private val initialized = AtomicBoolean(false)
    private val activeCount = AtomicInteger(0)

    private val appLifecycle = AppLifecycleObserver()
    /**
     * Kept so unloadModules removes the module that loadModules added; null while the SDK
     * components are not loaded.
     */
    private var koinModule: Module? = null

    val isSdkEnabled: Boolean
        get() = sdkEnabled.get()

    /**
     * getOrNull makes this false instead of throwing when the SDK module is not loaded, such as
     * after disableSDK.
     */
    val isTrackingStarted: Boolean
        get() = koin.getOrNull<TrackingController>()?.isTrackingStarted() ?: false

    val isInAppPurchaseTrackingStarted: Boolean
        get() = koin.getOrNull<TrackingController>()?.isInAppPurchaseTrackingStarted() ?: false

    /**
     * The config sits in the base module from init, so this stays readable while the SDK is
     * disabled.
     */
    val lifecycleIntegration: AirbridgeLifecycleIntegration?
        get() = koin.getOrNull<AirbridgeConfig>()?.lifecycleIntegration

    override fun init(app: Application, config: AirbridgeConfig) {
        // The base module is loaded whatever the enabled flag says, so enableSDK can later read
        // the config and context without another init.
        koin = startKoin {
            modules(
                module {
                    single<Application> { app }
                    single<Context> { app }
                },
                module {
                    single { config }
                }
            )
        }.koin

        AirbridgeLogger.setLogLevel(config.logLevel)
        // The flag is set before the start calls below, so their sdkEnabled guard lets them
        // through.
        sdkEnabled.set(config.isSdkEnabled)
        if (isSdkEnabled) {
            loadModules()
            appLifecycle.register(app, isSdkEnabled)

            // In-app purchase tracking starts before general tracking, the same order enableSDK
            // uses.
            if (config.isInAppPurchaseTrackingEnabled) {
                startInAppPurchaseTracking()
            }

            if (config.isAutoStartTrackingEnabled) {
                startTracking()
            }
        } else {
            appLifecycle.register(app, isSdkEnabled)
        }
    }

    override fun enableSDK() {
        // getAndSet returns the previous value, so a repeated call while enabled returns here and
        // the module is not loaded twice.
        if (sdkEnabled.getAndSet(true)) return // already enabled SDK
        // The first argument is resolved from Koin by the type setEnabled expects.
        appLifecycle.setEnabled(koin.get(), true)
        loadModules()

        val config = koin.get<AirbridgeConfig>()
        if (config.isInAppPurchaseTrackingEnabled) {
            startInAppPurchaseTracking()
        }

        if (config.isAutoStartTrackingEnabled) {
            startTracking()
        } else {
            // With auto start off, the controller is only told the SDK is enabled, and tracking
            // waits for an explicit startTracking call.
            koin.get<TrackingController>().onSdkEnabled()
        }
    }

    @Throws(IOException::class)
    override fun disableSDK() {
        // Only the call that flips the flag from true to false closes components and unloads the
        // module.
        if (!sdkEnabled.getAndSet(false)) return // already disabled SDK
        appLifecycle.setEnabled(koin.get(), false)
        unloadModules()
    }

    override fun startTracking() {
        // Each tracking method returns silently while the SDK is disabled, because its components
        // are not loaded then.
        if (!sdkEnabled.get()) return

        if (isTrackingStarted) {
            AirbridgeLogger.log("Airbridge SDK already started tracking")
            return
        }

        // The controller starts first, then the session tracker; stopTracking stops them in the
        // same order.
        koin.get<TrackingController>().startTracking()
        koin.get<SessionTracker>().start()
    }

    override fun stopTracking() {
        if (!sdkEnabled.get()) return

        when {
            isTrackingStarted -> {
            }
            else -> AirbridgeLogger.log("Airbridge SDK already stopped tracking")
        }

        koin.get<TrackingController>().stopTracking()
        koin.get<SessionTracker>().stop()
    }

    override fun startInAppPurchaseTracking() {
        if (!sdkEnabled.get()) return

        if (isInAppPurchaseTrackingStarted) {
            AirbridgeLogger.log("Airbridge SDK already started in-app purchase tracking")
            return
        }

        koin.get<TrackingController>().startInAppPurchaseTracking()
    }

    override fun stopInAppPurchaseTracking() {
        if (!sdkEnabled.get()) return

        // When purchase tracking is not running, this logs and returns without reaching the
        // controller.
        when {
            isInAppPurchaseTrackingStarted -> {
            }
            else -> {
                AirbridgeLogger.log("Airbridge SDK already stopped in-app purchase tracking")
                return
            }
        }

        koin.get<TrackingController>().stopInAppPurchaseTracking()
    }

    private fun loadModules() {
        // The config is read once, and the factories below capture its name, token and custom
        // domains from the config bound in init.
        val config = koin.get<AirbridgeConfig>()
        koinModule = module {
            // Each single is created on its first get and shared afterwards; the ones bound to
            // Closeable are what unloadModules closes through getAll.
            single<KeyValueStore> { DefaultKeyValueStore() }
            single { EventDatabaseHelper(context = get()) }
            single<EventStore> { DatabaseEventStore(databaseHelper = get()) }
            single<HttpClient> { DefaultHttpClient() }
            // The HttpClient comes from this same module through get().
            single<ApiClient> {
                DefaultApiClient(
                    appName = config.name,
                    sdkToken = config.token,
                    httpClient = get()
                )
            }
            single {
                // binds makes the one instance answer to LinkHandler and to Closeable.
                DefaultLinkHandler()
            } binds arrayOf(LinkHandler::class, Closeable::class)
            single<LinkParser> { DefaultLinkParser() }
            single {
                DefaultLinkResolver()
            } binds arrayOf(LinkResolver::class, Closeable::class)
            single {
                CustomDomainMatcher(customDomains = config.customDomains)
            }
            single<EnvironmentProvider> { DefaultEnvironmentProvider() }
            single {
                DefaultLogCollector()
            } binds arrayOf(LogCollector::class, Closeable::class)
            single<AppInfoProvider> {
                DefaultAppInfoProvider()
            }
            single {
                DefaultSessionTracker()
            } binds arrayOf(SessionTracker::class, Closeable::class)
            single { DefaultDeviceInfoProvider() } binds arrayOf(DeviceInfoProvider::class, Closeable::class)
            single { DefaultTrackingController() } binds arrayOf(TrackingController::class, Closeable::class)
            single {
                DefaultTaskRunner()
            } binds arrayOf(TaskRunner::class, Closeable::class)
            single {
                DefaultTaskQueue()
            } binds arrayOf(TaskQueue::class, Closeable::class)
        }

        // Loading makes these definitions visible to koin.get, so it must come before the
        // LogCollector lookup below.
        koinModule?.let(::loadKoinModules)
        // The collector's listener is attached on each load and detached again in unloadModules.
        koin.get<LogCollector>().logListener().also {
            AirbridgeLogger.addListener(it)
        }

        // Initialize core components after modules are loaded
        initializeCoreComponents()
    }

    /**
     * Initialize core components and perform startup tasks.
     * Called at the end of loadModules(); runs only once.
     */
    private fun initializeCoreComponents() {
        // getAndSet(true) lets only the first caller through; later loads skip all startup work.
        if (initialized.getAndSet(true)) {
            return // Already initialized
        }

        val config = koin.get<AirbridgeConfig>()

        // Reset event buffer if needed
        if (config.isResetEventBufferEnabled) {
            // Deletes every row of the event table through the helper's writable database and then
            // closes that database.
            val db = koin.get<EventDatabaseHelper>().writableDatabase
            db.let { database ->
                database.delete("event", null, null)
                database.close()
            }
        }

        // Initialize InstallReferrer
        val context = koin.get<Context>()
        val store = koin.get<KeyValueStore>()
        // The install referrer setup receives the context and key-value store from the container,
        // plus a literal string argument.
        InstallReferrer.initialize(context, store, "2.28.0")

        // Initialize signature secret
        if (config.isSDKSignatureSecretEnabled) {
            // The signing secret is set only when the config enables it, with the id and key taken
            // from the config.
            SdkSignature.setSecret(
                secretId = config.secretId,
                secretKey = config.secretKey
            )
        }
    }

    /**
     * Close all Closeable components, detach the log listener
     * and unload the SDK module.
     */
    @Throws(IOException::class)
    private fun unloadModules() {
        // Closes every instance registered as Closeable; an IOException from any close stops the
        // loop and leaves disableSDK before the listener is detached and the module unloaded.
        koin.getAll<Closeable>().forEach { closeable ->
            closeable.close()
        }

        // Detach the log listener
        koin.get<LogCollector>().logListener().also {
            AirbridgeLogger.removeListener(it)
        }

        // After unloading, getOrNull returns null for these types, so isTrackingStarted and
        // isInAppPurchaseTrackingStarted report false.
        koinModule?.let(::unloadKoinModules)
        // Cleared so the next loadModules builds and tracks a fresh module.
        koinModule = null
    }
}
