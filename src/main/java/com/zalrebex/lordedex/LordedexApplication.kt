/*
 * Sets up the app process under Hilt: once fields are injected, onCreate runs library setup, debug
 * tools, the starter, UI features, flavor logging, analytics, remote config, time sync and the
 * info print in that fixed order. The class is also a coroutine scope on the main dispatcher. Its
 * SupervisorJob keeps one failed launch from cancelling the others, and its handler logs uncaught
 * errors. It supplies WorkManager's configuration so that workers are built by the injected
 * factory. callState and engineMessageSync are injected but never called in this class.
 */
package com.zalrebex.lordedex

import analytics.AnalyticInteractor
import android.app.Application
import androidx.work.Configuration
import appconfig.AppFlavorProvider
import appconfig.DialogModes
import dagger.hilt.android.HiltAndroidApp
import debugtools.SetupDebugToolsInteractor
import engine.EngineMessageSync
import initialization.LibraryInitializer
import inject.InstanceHolder
import callstate.CallState
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.data.workers.MuteOffWorkerFactory
import me.lordedex.core.utils.data.models.app.AppFlavor
import remoteconfig.RemoteConfig
import startup.AppInfoPrinter
import startup.PinngleStarter
import uifeatures.SetupUiRelatedFeaturesInteractor
import utils.StoreLogger
import utils.TimeManager

@HiltAndroidApp
class LordedexApplication : LordedexMeMainApplication(), CoroutineScope, Configuration.Provider {

    /**
     * Shared by every coroutine this scope launches; as a supervisor, one child's failure does not
     * cancel its siblings or the scope.
     */
    private val job = SupervisorJob()
    private val exceptionHandler = LordedexExceptionHandler(application = this)
    /**
     * Despite the name this is a CoroutineName, not a logger; it labels the coroutines with the
     * runtime class name, which then appears in the context string that the exception handler
     * logs.
     */
    private val logger = CoroutineName(this::class.java.simpleName)

    /**
     * Rebuilt on each access, but always from the same job, handler and name, so every launch
     * shares one lifetime.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job + exceptionHandler + logger

    @Inject
    lateinit var setupDebugToolsInteractor: SetupDebugToolsInteractor

    @Inject
    lateinit var lordedexStarter: PinngleStarter

    @Inject
    lateinit var setupUiRelatedFeaturesInteractor: SetupUiRelatedFeaturesInteractor

    @Inject
    lateinit var appFlavorProvider: AppFlavorProvider

    @Inject
    lateinit var analyticInteractor: AnalyticInteractor

    @Inject
    lateinit var appStoreProvider: DialogModes

    @Inject
    lateinit var remoteConfig: RemoteConfig

    @Inject
    lateinit var time: InstanceHolder<TimeManager>

    @Inject
    lateinit var appInfoPrinter: AppInfoPrinter

    @Inject
    lateinit var workerFactory: MuteOffWorkerFactory

    /**
     * Follows the engine's calls from the start: an incoming call opens the call screen.
     */
    @Inject
    lateinit var callState: CallState

    /** Carries the engine's news of messages into the app's database from the start. */
    @Inject
    lateinit var engineMessageSync: EngineMessageSync

    /**
     * WorkManager asks this provider for its configuration, so workers are created through the
     * injected factory rather than by reflection.
     */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().setWorkerFactory(workerFactory).build()

    override fun onCreate() {
        // Hilt fills the @Inject fields during super.onCreate, so no lateinit field may be touched
        // before this call.
        super.onCreate()
        initLibrary()
        setupDebugToolsInteractor.apply {
            setupLogging()
            setupCrashReporting()
            setupDebugMenu()
        }
        lordedexStarter.start()
        setupUiRelatedFeaturesInteractor.apply {
            setup(context = applicationContext)
            attach(application = this@LordedexApplication)
        }
        logAppFlavor()
        analyticInteractor.initialize(applicationContext)
        // Both launches use Dispatchers.Main, which posts them, so the fetch and the time sync
        // begin only after onCreate returns, after appInfoPrinter.print has already run.
        initRemoteConfig()
        initTime()
        appInfoPrinter.print()
    }

    private fun initLibrary() {
        LibraryInitializer.initialize(applicationContext)
    }

    private fun logAppFlavor() {
        val flavor = appFlavorProvider.appFlavor()
        // Both branches only write a debug line; no flavor changes behaviour here.
        when (flavor) {
            AppFlavor.Prod, AppFlavor.Staging, AppFlavor.Staging28, AppFlavor.Dev ->
                Logger.debug("-> add logic for flavor: $flavor here")
            else -> Logger.debug("-> implement flavor: $flavor here if needed")
        }
        StoreLogger.log(appStoreProvider.modes())
    }

    private fun initRemoteConfig() {
        // Initialization is synchronous and comes before the launched fetch, so the fetch always
        // sees an initialized config.
        remoteConfig.initialize()
        launch {
            remoteConfig.fetch()
        }
    }

    private fun initTime() {
        launch {
            // The holder is resolved inside the coroutine, so the TimeManager instance is fetched
            // on first use rather than at injection.
            time.get().sync()
        }
    }
}
