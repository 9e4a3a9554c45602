package blockeduser

/**
 * The blocked list's state: a running unblock, and a message to show once.
 */
data class BlockedListState(val isLoading: Boolean = false, val message: String? = null)
