/*
 * Handles incoming FCM pushes and token refreshes. A push that carries both a pid and a msgType is
 * treated as a channel message and shown as a notification right away. Any other push is routed by
 * its status field to the new-user, message or call handler. Those handlers run on this service's
 * own coroutine scope, which uses a dedicated single-thread dispatcher, a SupervisorJob and a
 * logging exception handler. A new token is stored, and then the foreground service is asked to
 * register it.
 */
package com.zalrebex.lordedex.domain.notifications

import analytics.AnalyticsTracker

import com.google.firebase.messaging.RemoteMessage

import connection.ConnectionManager

import conversation.ConversationUseCase

import dagger.hilt.android.AndroidEntryPoint

import java.util.concurrent.Executors

import javax.inject.Inject

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

import logging.Logger

import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageEntity

import push.PushHelper

import services.AnalyticsService
import services.SignallingService

@AndroidEntryPoint
internal class LordedexFcmListener : BaseMessagingService(), CoroutineScope {

    @Inject
    lateinit var analyticsTracker: AnalyticsService

    @Inject
    lateinit var pushHelper: PushHelper

    @Inject
    lateinit var dataClientApi: DataClientApi

    @Inject
    lateinit var newUserNotificationBuilder: NewUserNotificationBuilder

    @Inject
    lateinit var messageNotificationBuilder: MessageNotificationBuilder

    @Inject
    lateinit var connectionManager: ConnectionManager

    @Inject
    lateinit var signallingService: SignallingService

    @Inject
    lateinit var conversationUseCase: ConversationUseCase

    /**
     * The SupervisorJob means a failing launched handler does not cancel the scope or its other
     * running handlers.
     */
    private val coroutineJob: Job = SupervisorJob()
    private val exceptionHandler: CoroutineExceptionHandler = ExceptionHandler(this)
    private val logTag = CoroutineName(this::class.java.simpleName)

    /**
     * Every coroutine launched here runs on this one thread, so the non-suspending sections of two
     * push handlers never run in parallel.
     */
    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * The getter rebuilds the context on each access, but every element is a fixed field, so each
     * launch gets the same dispatcher, job, handler and name.
     */
    override val coroutineContext: CoroutineContext
        get() = dispatcher + coroutineJob + exceptionHandler + logTag

    override fun onCreate() {
        super.onCreate()
        Logger.info("LordedexFcmListener on create")
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val from = message.from
        val data = message.data

        val status = data["status_pinngleme"]
        val messageType = message.messageType

        Logger.debug("#PUSH -> FCM message received from: $from; status: $status; data: $data; messageType: $messageType")

        // Channel pushes are recognised by these two keys alone, and their status value is
        // ignored.
        if (data.containsKey("pid") && data.containsKey("msgType")) {
            prepareAndShowChannelNotification(data)
        } else {
            // Status-based handling may suspend, so it is moved off the callback thread onto the
            // scope.
            launch {
                handleStatus(status, data)
            }
        }

        // This event is tracked for every received push, whichever branch handled it.
        AnalyticsTracker.trackEvent("push_notification_received")
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Logger.debug("#REGISTER_FCM_TOKEN >> onNewToken() received new FCM token: $token")
        dataClientApi.saveFcmToken(token)
        LordedexForegroundService.startRegisterFcmToken(this)
    }

    private fun handleCallPush() {
        Logger.debug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> #CALL #PUSH <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<")
        LordedexForegroundService.startWakeUp(this)
        connectionManager.reconnect()
    }

    private suspend fun doOnMessage(data: Map<String, String>) {
        LordedexForegroundService.startWakeUp(this)
        Logger.debug("-> args: data: $data")

        // A null result means the data did not yield a message, so nothing is shown.
        val message = Message.fromPushNotificationData(data, dataClientApi.getCurrentUser())
        if (message == null) {
            return
        }

        val conversationIdentifier = message.messageEntity.chatWith
        // A notification is shown only when the conversation use case reports that it did not
        // handle the message.
        val messageHandled = conversationUseCase.handleMessage(conversationIdentifier)
        if (!messageHandled) {
            messageNotificationBuilder.show(message)
        }

        LordedexForegroundService.startWakeUp(this)
    }

    private fun prepareAndShowChannelNotification(data: Map<String, String>) {
        Logger.info("-> args: data: $data")

        // A push that cannot be turned into an entity is ignored.
        val baseEntity = MessageEntity.fromChannelPush(data)
        if (baseEntity == null) {
            return
        }
        baseEntity.apply {
            // oversized message text is dropped from the notification
            if (!with(MessageEntity) { hasValidSize() }) {
                msgInfo = ""
            }
        }

        launch {
            // A channel message is shown with null as the second constructor argument, unlike
            // message pushes.
            messageNotificationBuilder.show(Message(baseEntity, null))
        }
    }

    private suspend fun handleStatus(status: String?, data: Map<String, String>) {
        // Matching is exact and case-sensitive, so a null or unknown status only produces an error
        // log.
        when (status) {
            "NewUser" -> doNewUserJoinedToLordedex(data)

            "Message" -> doOnMessage(data)

            "Call" -> handleCallPush()

            else ->
                Logger.error("-> implement status: $status here for data: $data")
        }
    }

    private fun doNewUserJoinedToLordedex(d: Map<String, String>) {
        Logger.debug("-> $d")
        launch {
            // The notification waits until signalling is connected, and its failures are caught
            // here, so they never reach the scope's exception handler.
            signallingService.runWhenConnected {
                try {
                    newUserNotificationBuilder.show(d)
                } catch (th: Throwable) {
                    Logger.warn("unable to create a new user notification: $th")
                }
            }
        }
    }

    /**
     * Because it is keyed as a CoroutineExceptionHandler, this element serves as the scope's
     * handler for uncaught failures in launched coroutines, and it logs each one with the
     * service's class name and the failing context.
     */
    private class ExceptionHandler(private val listener: LordedexFcmListener) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger.exception(exception, "Class: ${listener.javaClass.simpleName}\nCoroutineContext: $context")
        }
    }
}
