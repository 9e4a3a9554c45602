package me.lordedex.feature.chats.presentation.members

/**
 * The members screen's header: its title and count, whether the user owns the group or channel
 * (only the owner removes and adds members), a progress flag and an error to show once.
 */
data class UiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val title: String = "",
    val subtitle: String = "",
    val isOwner: Boolean = false,
) {
    /** Whether the header offers the owner's options (adding members). */
    val options: Boolean get() = isOwner
}
