package state

/**
 * The dialer's state: the typed number, the profile found for it (its name as the status text, its
 * id, whether it is a Lordedex user) and a message to show once. A channel's feed keeps its state
 * in it too: the channel's name, its followers' text, avatar, notifications' mute, whether the user
 * follows it and may post, the unsent draft, the progress and a message to show.
 */
data class ConversationsState(
    val number: String = "",
    val statusText: String = "",
    val idProfile: String = "",
    val isLordedex: Boolean = false,
    val isLoading: Boolean = false,
    val message: String? = null,
    val channelName: String = "",
    val subscribersCount: String = "",
    val icon: String? = null,
    val iconId: String? = null,
    val muteStatus: Boolean = false,
    val isMember: Boolean = false,
    val isEditable: Boolean = false,
    val draftMessage: String? = null,
    val isProgressVisible: Boolean = false,
    val msgInfoMessage: String? = null,
)
