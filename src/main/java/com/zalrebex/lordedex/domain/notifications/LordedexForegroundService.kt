/*
 * Runs short background jobs inside a foreground service. The two companion starters send an
 * intent that carries an action string. onStartCommand shows the notification in the foreground on
 * API 26 and above, then launches a coroutine that dispatches on that action. All work shares one
 * worker thread under a SupervisorJob, so a failure in one job is logged by the exception handler
 * without cancelling the others. The foreground notification is removed when a launched job ends,
 * and the executor is closed in onDestroy.
 */
package com.zalrebex.lordedex.domain.notifications

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.content.ContextCompat
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.Executors
import javax.inject.Inject
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import push.PushNotificationsRepository
import resources.ResourceManager

@AndroidEntryPoint
class LordedexForegroundService : Service(), CoroutineScope {

    @Inject lateinit var pushNotificationsRepository: PushNotificationsRepository
    @Inject lateinit var notificationBuilder: NotificationBuilder
    @Inject lateinit var resourceManager: ResourceManager

    companion object {
        fun startRegisterFcmToken(context: Context) {
            Logger.debug("#REGISTER_FCM_TOKEN >> LordedexForegroundService >> startRegisterFcmToken LordedexForegroundService")

            // startForegroundService lets a start from the background succeed on API 26 and above,
            // but the service must then call startForeground, which onStartCommand does at once.
            ContextCompat.startForegroundService(
                context,
                Intent(context, LordedexForegroundService::class.java)
                    .setAction("ACTION_REGISTER_PUSH_NOTIFICATION"))
        }

        fun startWakeUp(context: Context) {
            Logger.debug("#WAKE_UP >> LordedexForegroundService >> startWakeUp")
            ContextCompat.startForegroundService(
                context,
                Intent(context, LordedexForegroundService::class.java)
                    .setAction("ACTION_WAKE_UP"))
        }
    }

    /**
     * Returning null means nothing can bind to the service; it is driven only by start intents.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    // Keeps the device awake for 10 seconds and waits out that period.
    private suspend fun holdResources() {
        resourceManager.keepAwake(10000)
        delay(10000)
    }

    /**
     * A SupervisorJob keeps one failed child from cancelling its siblings, so later start commands
     * still run.
     */
    private val job = SupervisorJob()

    private val exceptionHandler = object :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger.error(exception, "LordedexForegroundService Class: ${this@LordedexForegroundService.javaClass.simpleName}\nCoroutineContext: $context")
        }
    }

    /**
     * Every launched job runs on this single thread.
     */
    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * The getter builds a new context on each access, but it always combines the same dispatcher,
     * job and handler instances.
     */
    override val coroutineContext: CoroutineContext
        get() = dispatcher + job + exceptionHandler + CoroutineName(LordedexForegroundService::class.java.simpleName)

    override fun onDestroy() {
        dispatcher.close()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.debug("LordedexForegroundService >> onStartCommand() action=${intent?.action}")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The same notification id is passed on every start, so repeated starts reuse one
            // notification.
            startForeground(17, notificationBuilder.build())
        }

        launch {
            // A null or unknown action matches no branch, so the coroutine goes straight to
            // stopForeground.
            when (intent?.action) {
                "ACTION_REGISTER_PUSH_NOTIFICATION" -> pushNotificationsRepository.registerFcmToken()
                "ACTION_WAKE_UP" -> holdResources()
            }
            Logger.debug("LordedexForegroundService >> onStartCommand() action=${intent?.action} finished >> stopForeground()")
            stopForeground(true)
        }

        // After the process is killed, a sticky service may be recreated with a null intent, which
        // then takes the no-action path above.
        return Service.START_STICKY
    }
}
