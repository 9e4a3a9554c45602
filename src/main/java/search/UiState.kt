package search

import presentation.UiData
import searchlist.DecorationConfig

/**
 * The people search's state: whether a page is loading or refreshing, a message to show, and how
 * the list's rows are set apart.
 */
data class UiState(
    override val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val message: String? = null,
    val decorationConfig: DecorationConfig = DecorationConfig(),
) : UiData {
    override val error: String? get() = message
}
