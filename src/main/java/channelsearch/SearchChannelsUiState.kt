package channelsearch

import presentation.UiData

/**
 * The channel search screen's state: loading, whether a query is typed (then the list shows the
 * channels found, else the categories), whether nothing was found, and an error to show.
 */
data class SearchChannelsUiState(
    override val isLoading: Boolean = false,
    val hasQuery: Boolean = false,
    val isEmpty: Boolean = false,
    val errorMessage: String? = null,
) : UiData {
    val isInSearch: Boolean get() = hasQuery
    override val error: String? get() = errorMessage
}
