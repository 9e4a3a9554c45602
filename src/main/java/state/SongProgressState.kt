package state

/** A song or voice message playing in the conversation: its position, as time text, and its chat. */
data class SongProgressState(
    val progress: Int,
    val timeText: String,
    val chatId: String,
)
