package options

/**
 * A choice of call kinds shown over the screen.
 */
data class OptionsDialog(
    val options: ArrayList<CallOption>,
    val position: DialogPosition,
)

data class CallOption(
    val type: CallType,
    val title: String,
    val icon: Int,
)

enum class CallType {
    VIDEO_CALL,
    AUDIO_CALL,
    LORDEDEX_CALL,
}

enum class DialogPosition {
    CENTERED,
}
