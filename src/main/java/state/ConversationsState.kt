package state

/**
 * The dialer's state: the typed number, the profile found for it (its name as the status text, its
 * id, whether it is a Lordedex user) and a message to show once.
 */
data class ConversationsState(
    val number: String = "",
    val statusText: String = "",
    val idProfile: String = "",
    val isLordedex: Boolean = false,
    val isLoading: Boolean = false,
    val message: String? = null,
)
