package tabs

/**
 * The More tab's state: the user's avatar, name, number and balance, and the connection status.
 */
data class UiState(
    val avatarUrl: Any? = null,
    val name: String = "",
    val userId: String = "",
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val credits: String? = null,
    val status: String? = null,
)
