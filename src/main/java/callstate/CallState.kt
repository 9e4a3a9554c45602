package callstate

import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import audio.AudioOutputType
import com.zalrebex.pinngleme.core.media.MyProxyVideoProducerPreview
import com.zalrebex.pinngleme.core.media.video.NativeGL20RendererYUV
import dagger.hilt.android.qualifiers.ApplicationContext
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import me.lordedex.feature.chats.presentation.call.CallActivity
import callmodel.CallInfo
import com.zalrebex.lordedex.utils.LordedexMeUtils
import com.zalrebex.pinngleme.core.NotificationCenter
import com.zalrebex.pinngleme.core.events.LordedexMeEventArgs
import com.zalrebex.pinngleme.core.events.LordedexMeInviteEventArgs
import com.zalrebex.pinngleme.core.events.LordedexMeInviteEventTypes
import com.zalrebex.pinngleme.core.media.LordedexMeMediaType
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.data.models.adapter.call.CallStatus
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.call.Call
import me.lordedex.core.utils.data.models.db.call.CallEntity
import utils.JidUtils

/**
 * The app's calls over the engine's call sessions: a call is placed through the engine (which
 * dials it through the signalling library) and kept in the call history, where the engine's call
 * events (ringing, connected, ended, failed) move it through its states.
 */
@Singleton
class CallState @Inject constructor(
    @ApplicationContext private val context: Context,
    private val database: LordedexDB,
) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val currentCallId = MutableStateFlow<String?>(null)

    // the engine's call events, handled one after the other in the engine's order
    private val inviteEvents = Channel<LordedexMeInviteEventArgs>(Channel.UNLIMITED)

    init {
        NotificationCenter.addObserver(this, NotificationCenter.NotificationType.ACTION_INVITE_EVENT) { args ->
            val event = (args as? Intent)?.getParcelableExtra<LordedexMeInviteEventArgs>(LordedexMeEventArgs.EXTRA_EMBEDDED)
            event?.let { inviteEvents.trySend(it) }
        }
        scope.launch { for (event in inviteEvents) onInviteEvent(event.sessionId, event.eventType) }
    }

    /**
     * Calls the user: a Lordedex call, with video or not, or (fromLordedexOutContact) a paid call
     * to the phone number. Only one call may go on at a time.
     */
    suspend fun startCall(userJid: String, startVideoCall: Boolean, fromLordedexOutContact: Boolean): CallInfo = withContext(Dispatchers.IO) {
        if (LordedexMeAVSession.getSize() > 0) {
            Logger.warn("-> another call is going on, %s not called", userJid)
            return@withContext CallInfo(null, CallStatus.BUSY)
        }
        val number = JidUtils.normalize(userJid)
        val session = if (fromLordedexOutContact) {
            LordedexMeAVSession.createOutgoingVoipSession(LordedexMeUtils.makeGSMNumber(number), 0)
        } else {
            LordedexMeAVSession.createOutgoingSession(if (startVideoCall) LordedexMeMediaType.AudioVideo else LordedexMeMediaType.Audio, number, 0)
        } ?: return@withContext CallInfo(null, CallStatus.FAILED)
        session.setDialNumber(if (fromLordedexOutContact) "+$number" else number)
        database.callsDao().upsertCallEntity(
            CallEntity(
                callId = session.id,
                e164number = number,
                status = CallStatus.OUTGOING.ordinal,
                time = System.currentTimeMillis(),
                isGroupCall = JidUtils.isGid(number),
                isVoip = !fromLordedexOutContact,
            )
        )
        currentCallId.value = session.id
        // the screen opens first: the engine's answer (a failure at once) hands it the call's next state
        openCallScreen(session.id, CallStatus.OUTGOING)
        session.startCall(0)
        CallInfo(session.id, CallStatus.OUTGOING)
    }

    /**
     * Calls the members of the group in a conference call.
     */
    suspend fun startGroupCall(conferenceId: String): CallInfo = startCall(conferenceId, false, false)

    /**
     * The call going on (or the last one), as the history holds it.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun observeCall(): Flow<Call> =
        currentCallId.filterNotNull().flatMapLatest { database.callsDao().getCallById(it) }.filterNotNull()

    fun endCall(callId: String) {
        LordedexMeAVSession.getSession(callId)?.hangUpCall()
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    fun observeIncomingVideoCall(): Flow<Boolean> = observeCall().map { it.callEntity.isReceivingVideo }.distinctUntilChanged()

    /**
     * Mutes or unmutes the call's microphone; gives whether it is muted now.
     */
    suspend fun toggleMute(callId: String): Boolean {
        val session = LordedexMeAVSession.getSession(callId) ?: return false
        session.setMicrophoneMute(!session.isMicrophoneMute)
        return session.isMicrophoneMute
    }

    fun setHold(callId: String, hold: Boolean) {
        val session = LordedexMeAVSession.getSession(callId) ?: return
        if (hold) session.holdCall() else session.resumeCall()
        scope.launch { database.callsDao().updateCallHoldStatus(callId, hold) }
    }

    fun setSpeakerphoneOn(on: Boolean) {
        LordedexMeAVSession.getActiveSession()?.setSpeakerphoneOn(on)
    }

    suspend fun setOutputType(type: AudioOutputType) = setSpeakerphoneOn(type == AudioOutputType.SPEAKER)

    /**
     * Sets the call's sound up again, once the microphone may be used.
     */
    suspend fun restartAudioProducer() {
        LordedexMeAVSession.getActiveSession()?.initMedia()
    }

    fun setSendingVideo(callId: String, on: Boolean) {
        LordedexMeAVSession.getSession(callId)?.setSendingVideo(on)
        scope.launch { database.callsDao().updateVideoCallSendingStatus(callId, on) }
    }

    fun setLocalVideoProducer(callId: String, producer: WeakReference<MyProxyVideoProducerPreview>) {
        producer.get()?.let { LordedexMeAVSession.getSession(callId)?.startVideoProducerPreview(it, context) }
    }

    fun setRemoteVideoRenderer(callId: String, view: NativeGL20RendererYUV) {
        LordedexMeAVSession.getSession(callId)?.startVideoConsumerPreview(context, view)
    }

    fun switchCamera() {
        LordedexMeAVSession.getActiveSession()?.let { it.toggleCamera(!it.isFrontFacingCameraEnabled) }
    }

    /**
     * Opens the call's screen (CallActivity), or hands it the call's new state when it is open.
     */
    private fun openCallScreen(callId: String, status: CallStatus) {
        val extras = bundleOf("CALL_ID_BETA" to callId, "CALL_STATUS" to status.ordinal)
        context.startActivity(CallActivity.createIntent(context, extras))
    }

    /**
     * Answers the incoming call.
     */
    suspend fun acceptCall(callId: String) {
        LordedexMeAVSession.getSession(callId)?.acceptCall()
    }

    /**
     * Turns the incoming call down (the engine rejects a call it has not connected).
     */
    suspend fun declineCall(callId: String) {
        LordedexMeAVSession.getSession(callId)?.hangUpCall()
    }

    private suspend fun onInviteEvent(callId: String, type: LordedexMeInviteEventTypes) {
        Logger.debug("-> call %s: %s", callId, type)
        val calls = database.callsDao()
        when (type) {
            LordedexMeInviteEventTypes.INCOMING -> {
                val session = LordedexMeAVSession.getSession(callId) ?: return
                val number = JidUtils.normalize(session.remotePartyUri)
                calls.upsertCallEntity(
                    CallEntity(
                        callId = callId,
                        e164number = number,
                        status = CallStatus.INCOMING.ordinal,
                        time = System.currentTimeMillis(),
                        isIncoming = true,
                        isGroupCall = JidUtils.isGid(number),
                        isVoip = true,
                    )
                )
                currentCallId.value = callId
                context.startActivity(CallActivity.createIncomingIntent(context, callId))
            }
            LordedexMeInviteEventTypes.RINGING -> calls.updateCallStatusByCallId(callId, CallStatus.RINGING.ordinal)
            LordedexMeInviteEventTypes.CONNECTED -> {
                calls.updateCallStartTime(callId, System.currentTimeMillis())
                calls.updateCallStatusByCallId(callId, CallStatus.IN_CALL.ordinal)
                openCallScreen(callId, CallStatus.IN_CALL)
            }
            LordedexMeInviteEventTypes.TERMINATED -> {
                val call = calls.getCallEntityById(callId) ?: return
                calls.finishCall(callId, call.startTime, System.currentTimeMillis())
            }
            LordedexMeInviteEventTypes.BUSY -> {
                calls.finishCallAndUpdateStatus(callId, CallStatus.BUSY.ordinal)
                // an incoming call the user turned down ends without the failed call's screen
                if (calls.getCallEntityById(callId)?.isIncoming == false) openCallScreen(callId, CallStatus.BUSY)
            }
            LordedexMeInviteEventTypes.NOCREDIT -> {
                calls.finishCallAndUpdateStatus(callId, CallStatus.NOT_ENOUGH_CREDIT.ordinal)
                openCallScreen(callId, CallStatus.NOT_ENOUGH_CREDIT)
            }
            LordedexMeInviteEventTypes.NOT_FOUND,
            LordedexMeInviteEventTypes.UNAVAILABLE,
            LordedexMeInviteEventTypes.REQUEST_TIME_OUT,
            LordedexMeInviteEventTypes.FAILED -> {
                calls.finishCallAndUpdateStatus(callId, CallStatus.FAILED.ordinal)
                openCallScreen(callId, CallStatus.FAILED)
            }
            else -> Unit
        }
    }
}
