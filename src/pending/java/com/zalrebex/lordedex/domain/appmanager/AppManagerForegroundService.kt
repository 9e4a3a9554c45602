/*
 * Runs a call as a foreground service: startService2 packs the call id and status ordinal into an
 * intent, and onStartCommand loads that call and applies the intent's status to it. Depending on
 * the status, it plays a tone, posts the call notification under one fixed id and registers the
 * proximity sensor. Finished, empty, missing, unknown or terminated calls go to
 * stopAppManagerService instead. All coroutines run on one private thread, so their steps never
 * run in parallel, while sensor callbacks acquire or release a wake lock. onDestroy cancels the
 * coroutines, closes that thread and releases the sensor and lock.
 */
package com.zalrebex.lordedex.domain.appmanager

import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.IBinder
import android.os.PowerManager
import androidx.core.content.ContextCompat
import com.zalrebex.lordedex.domain.notifications.NotificationBuilder
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.Executors
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.data.models.adapter.call.CallStatus
import me.lordedex.core.utils.data.models.db.call.Call
import resources.ResourceManager
import ringtone.RingtoneManagerApi

/**
 * Foreground service that shows the call notification, plays the call tones and handles the
 * proximity sensor wake lock while a call is active.
 */
@AndroidEntryPoint
class AppManagerForegroundService : Service(), SensorEventListener, CoroutineScope {

    private val job = SupervisorJob()
    private val exceptionHandler = ServiceExceptionHandler(service = this)
    private val logger = CoroutineName(this::class.java.simpleName)

    /**
     * A single-thread executor so that launches from separate starts never run at the same time;
     * it is closed in onDestroy.
     */
    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    override val coroutineContext: CoroutineContext
        get() = dispatcher + job +
            exceptionHandler + logger

    @Inject
    lateinit var sensorManager: SensorManager

    @Inject
    lateinit var resourceManagerApi: ResourceManager

    @Inject
    lateinit var dataClientApi: DataClientApi

    @Inject
    lateinit var ringtoneManagerApi: RingtoneManagerApi

    @Inject
    lateinit var notificationBuilder: NotificationBuilder

    @Inject
    lateinit var powerManager: PowerManager

    private var wakeLock: PowerManager.WakeLock? = null
    private var proximitySensor: Sensor? = null
    /**
     * Default level passed to newWakeLock when the reflective lookup in registerProximitySensor
     * throws.
     */
    private var wakeLockLevel = 32

    companion object {

        fun startService2(context: Context, callId: String, callStatus: CallStatus) {
            Logger.debug("#CALL AppManagerForegroundService >> " +
                "startService(callId=$callId; callStatus=$callStatus)")
            val serviceIntent = Intent(context, AppManagerForegroundService::class.java)
            serviceIntent.putExtra("CALL_ID", callId)
            serviceIntent.putExtra("CALL_STATUS", callStatus.ordinal)

            // TERMINATED uses a plain start because onStartCommand skips startForeground for it;
            // every other status uses a foreground start, which obliges the service to call
            // startForeground.
            if (callStatus == CallStatus.TERMINATED) {
                context.startService(serviceIntent)
            } else {
                ContextCompat.startForegroundService(context, serviceIntent)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        // clients can't bind to the service
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null || intent.extras == null) {
            // nothing to handle without the call extras
            return START_NOT_STICKY
        }
        // A foreground start (every status but TERMINATED) must reach startForeground, also when the
        // call turns out finished, empty, missing or in a status that stops the service.
        if (intent.getIntExtra("CALL_STATUS", 0) != CallStatus.TERMINATED.ordinal) {
            // Called synchronously, before the launched work, because the call lookup is
            // asynchronous and a foreground start must be answered promptly; it uses the same id
            // as startCallNotification, so the later call notification replaces this one.
            startForeground(19833892, notificationBuilder.build())
        }
        launch {
            // A missing extra reads as 0, so it is treated as whatever status has ordinal 0.
            val callStatus = intent.getIntExtra("CALL_STATUS", 0)

            val callId = intent.getStringExtra("CALL_ID")

            // No return follows, so a terminated intent that carries an id still loads the call
            // and passes it to handleCall.
            if (callStatus == CallStatus.TERMINATED.ordinal) {
                stopAppManagerService()
            }
            if (callId == null) {
                return@launch
            }
            val call = dataClientApi.observeCall(callId).first()

            // apply the status from the intent
            call?.callEntity?.status = callStatus
            if (call != null) {
                handleCall(call)
            } else {
                stopAppManagerService()
            }
        }
        // Returns the base Service's default start mode.
        return super.onStartCommand(intent, flags, startId)
    }

    private fun handleCall(call: Call) {
        // An empty or finished call stops the service before any tone, call notification or sensor
        // is started.
        if (call.isEmpty() || call.callEntity.isFinished()) {
            Logger.debug("-> onStartCommand isFinished")
            stopAppManagerService()
            return
        }
        Logger.debug("#CALL -> onStartCommand ${CallStatus.fromOrdinal(call.callEntity.status)}")
        val currentCallStatus = call.callEntity.status
        // Statuses are compared as ordinals because the entity stores an Int; for example, a
        // RINGING intent plays the ringtone, posts the call notification and then registers the
        // sensor.
        if (currentCallStatus == CallStatus.RINGING.ordinal) {
            handleRinging(call)
        } else if (currentCallStatus == CallStatus.OUTGOING.ordinal) {
            handleOutgoing(call)
        } else if (currentCallStatus == CallStatus.IN_CALL.ordinal) {
            handleInCall(call)
        } else if (currentCallStatus == CallStatus.INCOMING.ordinal) {
            handleIncoming(call)
        } else {
            // status that needs no foreground service
            stopAppManagerService()
            return
        }
        // Reached after every branch except the one that stops the service.
        registerProximitySensor()
    }

    private fun handleRinging(call: Call) {
        ringtoneManagerApi.playRingtone()
        startCallNotification(call)
    }

    private fun handleIncoming(call: Call) {
        Logger.debug("AppManagerForegroundService >> manageIncoming >> $call")
        // Called only for incoming calls, before the tone and the notification.
        resourceManagerApi.acquire(10000L)

        ringtoneManagerApi.playIncomingTone()
        startCallNotification(call)
    }

    private fun handleOutgoing(call: Call) {
        ringtoneManagerApi.playOutgoingTone()
        startCallNotification(call)
    }

    /**
     * Unlike the other handlers, it plays no tone and calls the ringtone manager's stop first.
     */
    private fun handleInCall(call: Call) {
        stopRingtone()
        startCallNotification(call)
    }

    private fun registerProximitySensor() {
        Logger.debug("-> registerProximitySensor ")
        // TODO remove try{}catch() if it's not dangerous
        // Initialize wakeLock
        try {
            // Any Throwable from this lookup is swallowed and leaves wakeLockLevel at its previous
            // value.
            wakeLockLevel = PowerManager::class.java.javaClass
                .getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK")
                .getInt(null)
        } catch (e: Throwable) {
            // keep the default level
        }

        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        // Created once and reused on later registrations, so its level is fixed by the first call.
        wakeLock = wakeLock ?: powerManager.newWakeLock(
            wakeLockLevel, AppManagerForegroundService::class.java.canonicalName)

        // On a device without a proximity sensor, no listener is registered and the wake lock is
        // never acquired.
        proximitySensor?.also {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    private fun startCallNotification(call: Call) {
        Logger.debug("AppManagerForegroundService >> startCallNotification call: $call")
        // Same id as the placeholder in onStartCommand, so each update replaces the single
        // foreground notification instead of adding another.
        val notificationId = 19833892
        val notification = notificationBuilder.build(call, false)
        startForeground(notificationId, notification)
    }

    /**
     * Restores normal audio routing, releases the sensor and wake lock, stops tones, removes the
     * notification and ends the service; several paths can reach it for one start.
     */
    private fun stopAppManagerService() {
        Logger.debug("-> stopAppManagerService startFakeForeground")
        val audioManager = resourceManagerApi.audioManager()
        audioManager.isSpeakerphoneOn = false
        audioManager.mode = AudioManager.MODE_NORMAL
        unregisterProximitySensor()
        ringtoneManagerApi.stop()
        stopForeground(true)
        stopSelf()
    }

    private fun stopRingtone() {
        ringtoneManagerApi.stop()
    }

    private fun unregisterProximitySensor() {
        Logger.debug("-> unregisterProximitySensor ")
        if (wakeLock?.isHeld == true) {
            wakeLock?.release()
        }
        sensorManager.unregisterListener(this)
    }

    /**
     * Also reached when the system destroys the service without stopAppManagerService, so the
     * sensor and wake lock are released here too.
     */
    override fun onDestroy() {
        Logger.debug("onDestroy() called")
        super.onDestroy()
        job.cancel()
        dispatcher.close()
        unregisterProximitySensor()
    }

    override fun onSensorChanged(event: SensorEvent?) {
        val values = event?.values ?: return
        // A reading of 0 is treated as near: it holds the screen-off wake lock, and any other
        // value releases it.
        if (values[0] == 0f) {
            // The check avoids stacking acquire counts on the reference-counted lock. It stays
            // held until a non-zero reading arrives or the sensor is unregistered.
            if (wakeLock?.isHeld == false) {
                wakeLock?.acquire()
            }
        } else {
            if (wakeLock?.isHeld == true) {
                wakeLock?.release()
            }
        }
    }

    /**
     * Accuracy changes are ignored; only the reading in onSensorChanged matters.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
