package channelstate

import presentation.UiData

/**
 * A channels screen's state: loading, an empty list, an error to show.
 */
data class ChannelsUiState(
    override val isLoading: Boolean = false,
    val isEmpty: Boolean = false,
    val errorContent: String? = null,
) : UiData {
    override val error: String? get() = errorContent
}
