package ui

/**
 * What a sticker pack's screen shows: the pack's name, description, sticker count and price,
 * whether it is the user's, and loading and error.
 */
data class DialogResult(
    val isLoading: Boolean = false,
    val error: String? = null,
    val title: String? = null,
    val name: String = "",
    val description: String = "",
    val stickersCount: String = "",
    val isMine: Boolean = false,
    val price: String = "",
)
