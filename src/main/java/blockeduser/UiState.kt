package blockeduser

/**
 * A blocked user's row: the profile id and the name shown.
 */
data class UiState(val id: String, val name: String)
