/*
 * Holds one call's state as a data class, so changes are made through copy(); only conferenceData
 * is a var and can be replaced in place.
 */
package me.lordedex.core.utils.data.models.adapter.call

import audio.AudioOutputType
import java.util.HashMap
import me.lordedex.core.utils.data.models.server.engine.GroupCallJoinedMember

/**
 * With only callId given, every flag is false, output is EARPIECE, and manual output and
 * conference members are null.
 */
data class CallData(
    val callId: String,
    val isReceivingVideo: Boolean = false,
    val isSendingVideo: Boolean = false,
    val isLocallyHeld: Boolean = false,
    val isRemotelyHeld: Boolean = false,
    val isMicrophoneMuted: Boolean = false,
    val manuallySetAudioOutputType: AudioOutputType? = null,
    val audioOutputType: AudioOutputType = AudioOutputType.EARPIECE,
    val isConference: Boolean = false,
    val isVoipCall: Boolean = false,
    var conferenceData: HashMap<Int, GroupCallJoinedMember>? = null,
    val from: String = ""
)
