package me.lordedex.core.utils.ui.base

/**
 * The mail step's state.
 */
data class UiState(
    val buttonTextColor: Int,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val isNextEnabled: Boolean = false,
)
