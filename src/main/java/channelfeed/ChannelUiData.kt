package channelfeed

/**
 * What a channel's feed shows of the channel: its name, its followers' text, its avatar (file id
 * and preview), whether the user follows it and may post in it, whether it is blocked, the unsent
 * draft, the progress and an error to show.
 */
data class ChannelUiData(
    val title: String,
    val subtitle: String,
    val avatarUrl: String?,
    val avatarPreview: String?,
    val isFollowing: Boolean,
    val canWrite: Boolean,
    val isBlocked: Boolean,
    val draftMessage: String?,
    val isProgressVisible: Boolean,
    val errorMessage: String?,
)
