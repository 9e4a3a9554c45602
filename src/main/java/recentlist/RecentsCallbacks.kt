package recentlist

/**
 * What a row of the call history reports: a tap on the row, its audio and its video call button.
 */
interface RecentsCallbacks {

    fun onVideoCallClick(conversationId: String)

    fun onAudioCallClick(
        conversationId: String,
        calleePhone: Boolean,
        phoneOrXmpp: Boolean,
        useDisplayName: Boolean,
    )

    fun onCallClick(
        conversationId: String,
        isCallee: Boolean,
        nameIsAccurate: Boolean,
        phoneIsAccurate: Boolean,
        useDisplayName: Boolean,
    )
}
